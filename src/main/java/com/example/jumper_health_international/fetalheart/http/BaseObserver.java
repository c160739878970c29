/*
 * Declares an RxJava Observer for streams of BaseResponse-wrapped results. Its four stream
 * callbacks have empty bodies, and each subclass must supply onSuccess for the unwrapped payload
 * and onFailure for an error that carries a code and a message.
 */
package com.example.jumper_health_international.fetalheart.http;

import com.example.jumper_health_international.fetalheart.base.bean.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {

    private static final String TAG = "BaseObserver";

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResponse<T> tBaseResponse) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(Throwable e, String code, String msg);
}
