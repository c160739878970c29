/*
 * Runs network requests for subclasses inside viewModelScope, so any in-flight request is
 * cancelled when the ViewModel is cleared. Each launch variant optionally posts true to
 * showLoading, awaits a BaseResponse, posts false, then treats code "200" as success and routes
 * other codes through requestError. Exceptions go to clientError or clientErrors, which send
 * cancellation to the cancel callback and map everything else to a message via onError. Code
 * "A0230" triggers the application-wide token failure handling. pageNo is paging state shared with
 * subclasses: initPageNo advances or resets it, and backPageNo rolls it back.
 */
package com.example.jumper_health_international.fetalheart.base

import android.util.Log
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.fetalheart.base.bean.BaseResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * ViewModel基类
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {
    /**
     * Set to true before a request and to false after it when the caller passes showLoading =
     * true; postValue lets this be written from any thread.
     */
    val showLoading = MutableLiveData<Boolean>()

    /**
     * One-based page index; initPageNo and backPageNo are the only methods shown that change it.
     */
    var pageNo = 1

    /**
     * Page status and load-more result codes shared with subclasses and views; the two groups
     * reuse the values 1 to 3, so a value only has meaning next to its group.
     */
    companion object {
        const val STATUS_LOADING = 1
        const val STATUS_CONTENT = 2
        const val STATUS_EMPTY = 3
        const val STATUS_ERROR = 4
        const val LOAD_MORE_COMPLETE = 1
        const val LOAD_MORE_END = 2
        const val LOAD_MORE_ERROR = 3
    }

    /**
     * @param block 异步操作
     * @param error 错误
     * @param cancel 取消
     */
    open fun launch(
        block: suspend () -> Unit,
        error: (suspend (String) -> Unit)? = null,
        cancel: (suspend (e: Exception) -> Unit)? = null
    ): Job {
        // Cancellation arrives as java.util.concurrent.CancellationException, because the
        // coroutine version is an alias of it on the JVM, so it reaches cancel rather than error.
        return viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                when (e) {
                    is CancellationException -> cancel?.invoke(e)
                    else -> error?.invoke(onError(e))
                }
            }
        }
    }

    /**
     * 提交请求Request
     * @param position 序号
     * @param isMore 是否加载更多
     * @param request 异步请求
     * @param success 成功回调
     * @param error 失败回调
     * @param cancel 取消回调 viewModelScope.launch 中的取消协程
     * @param showLoading 请求时是否显示加载动画
     */

    open fun <T> launchClient(
        position: Int = 0,
        isMore: Boolean = false,
        request: suspend () -> BaseResponse<T>,
        success: suspend (result: T?, position: Int, isMore: Boolean) -> Unit,
        error: (suspend (error: String, position: Int, isMore: Boolean) -> Unit)? = null,
        cancel: (suspend (e: Exception, position: Int, isMore: Boolean) -> Unit)? = null,
        showLoading: Boolean? = null
    ): Job {

        return viewModelScope.launch {
            try {
                if (showLoading == true) {
                    // The qualifier picks the LiveData field, which the Boolean parameter of the
                    // same name would otherwise shadow; showLoading is true on this path.
                    this@BaseViewModel.showLoading.postValue(showLoading)
                }
                val result = request()
                Log.e("result123456", "${result.data}")
                Log.e("saveOrUpdateMonitorData","result"+ "${result}")
                Log.e("saveOrUpdateMonitorData","result"+ "${result.data}")
                Log.e("saveOrUpdateMonitorData","result"+ "${result.code}")
                Log.e("saveOrUpdateMonitorData","result"+ "${result.msg}")
                // Runs only if request() returned, so success and error callbacks see the
                // indicator already cleared.
                if (showLoading == true) {
                    this@BaseViewModel.showLoading.postValue(!showLoading)
                }
                when {
                    "200" == result.code -> success(result.data, position, isMore)
                    else -> requestError(result, position, isMore, error)
                }
            } catch (e: Exception) {
                // Clears the indicator on failure as well, so a thrown request does not leave it
                // showing.
                if (showLoading == true) {
                    this@BaseViewModel.showLoading.postValue(!showLoading)
                }
                Log.e("result123456", "${e.message}")
                clientError(e, position, isMore, error, cancel)
            }

        }

    }

    /**
     * 客户端提交请求Request
     */
    open fun <T> launchClientToken(
        position: Int = 0,
        isMore: Boolean = false,
        request: suspend () -> BaseResponse<T>,
        success: suspend (result: T?, position: Int, isMore: Boolean) -> Unit,
        error: (suspend (error: String, position: Int, isMore: Boolean) -> Unit)? = null,
        cancel: (suspend (e: Exception, position: Int, isMore: Boolean) -> Unit)? = null,
        showLoading: Boolean? = null
    ): Job {
        return viewModelScope.launch {
            try {
                if (showLoading == true) {
                    this@BaseViewModel.showLoading.postValue(showLoading)
                }
                val result = request()
                Log.e("result", "${result.data}")
                if (showLoading == true) {
                    this@BaseViewModel.showLoading.postValue(!showLoading)
                }
                when {
                    "200" == result.code -> success(result.data, position, isMore)
                    "A0230" == result.code->error?.invoke(result.code?:"",position,isMore)
                    else -> requestError(result, position, isMore, error)
                }
            } catch (e: Exception) {
                if (showLoading == true) {
                    this@BaseViewModel.showLoading.postValue(!showLoading)
                }
                clientError(e, position, isMore, error, cancel)
            }

        }

    }

    /**
     * 客户端提交请求Request
     * error回调携带两个字符串参数（错误码和错误信息）
     */
    open fun <T> launchClients(
        position: Int = 0,
        isMore: Boolean = false,
        request: suspend () -> BaseResponse<T>,
        success: suspend (result: T?, position: Int, isMore: Boolean) -> Unit,
        error: (suspend (error: String,code: String, isMore: Boolean) -> Unit)? = null,
        cancel: (suspend (e: Exception, position: Int, isMore: Boolean) -> Unit)? = null,
        showLoading: Boolean? = null
    ): Job {
        return viewModelScope.launch {
            try {
                if (showLoading == true) {
                    this@BaseViewModel.showLoading.postValue(showLoading)
                }
                val result = request()
                Log.e("result", "${result.data}")
                if (showLoading == true) {
                    this@BaseViewModel.showLoading.postValue(!showLoading)
                }
                // A non-"200" response goes to the three-argument requestError overload, whose
                // error call passes the response code first and its message second.
                if ("200" == result.code){
                    success(result.data, position, isMore)
                }else{
                    requestError(result, isMore, error)
                }
            } catch (e: Exception) {
                if (showLoading == true) {
                    this@BaseViewModel.showLoading.postValue(!showLoading)
                }
                // Uses clientErrors because this error callback takes a second string in place of
                // position.
                clientErrors(e, position, isMore, error, cancel)
            }

        }

    }

    protected open fun cancelJob(job: Job?) {
        // Returns early for null or inactive jobs, so calling it on a job that has finished or was
        // cancelled does nothing.
        if (job == null || !job.isActive || job.isCompleted || job.isCancelled) return
        job.cancel()
    }

    /**
     * 请求异常处理：取消时回调cancel，否则回调error
     */
    protected open suspend fun clientError(
        e: Exception,
        position: Int = 0,
        isMore: Boolean = false,
        error: (suspend (error: String, position: Int, isMore: Boolean) -> Unit)? = null,
        cancel: (suspend (e: Exception, position: Int, isMore: Boolean) -> Unit)? = null
    ) {
        // As in launch, coroutine cancellation matches this branch, so cancel receives it and
        // error is not called.
        when (e) {
            is CancellationException -> cancel?.invoke(e, position, isMore)
            else -> {
                val errorMsg = onError(e)
                e.printStackTrace()
                error?.invoke(errorMsg, position, isMore)
            }
        }
    }

    /**
     * 请求异常处理：取消时回调cancel，否则回调error
     */
    protected open suspend fun clientErrors(
        e: Exception,
        position: Int = 0,
        isMore: Boolean = false,
        error: (suspend (error: String, code: String, isMore: Boolean) -> Unit)? = null,
        cancel: (suspend (e: Exception, position: Int, isMore: Boolean) -> Unit)? = null
    ) {
        when (e) {
            is CancellationException -> cancel?.invoke(e, position, isMore)
            else -> {
                val errorMsg = onError(e)
                e.printStackTrace()
                // An exception has no response code, so both string arguments carry the same
                // mapped message; for example, a SocketTimeoutException sends the timeout text
                // twice.
                error?.invoke(errorMsg, errorMsg, isMore)
            }
        }
    }

    /**
     * 提交请求报错
     * @param result 请求结果
     * @param position 序号
     * @param isMore 是否加载更多
     * @param error 错误
     */
    protected open suspend fun requestError(
        result: BaseResponse<*>,
        position: Int = 0,
        isMore: Boolean = false,
        error: (suspend (error: String, position: Int, isMore: Boolean) -> Unit)? = null
    ) {
        // "A0230" only runs tokenFailureDo and leaves error uncalled; "O0001" passes the code
        // itself as the error text; any other code passes msg, or an empty string when msg is
        // null.
        when  {
            "A0230" == result.code -> tokenFailureDo()
            "O0001" == result.code -> error?.invoke(result.code ?:"",position,isMore)
            else ->error?.invoke(result.msg ?:"",position,isMore)
        }

    }

    /**
     * 提交请求报错
     * @param result 请求结果
     * @param isMore 是否加载更多
     * @param error 错误
     */
    protected open suspend fun requestError(
        result: BaseResponse<*>,
        isMore: Boolean = false,
        error: (suspend (code: String, result: String,isMore: Boolean) -> Unit)? = null
    ) {
        // Any code other than "A0230" goes to error as (code, msg, isMore), with a null code sent
        // as an empty string.
        when  {
            "A0230" == result.code -> tokenFailureDo()
            else ->error?.invoke(result.code?:"",result.msg,isMore)
        }

    }

    protected open fun isTokenTimeout(result: BaseResponse<*>): Boolean {
        // Tests the same "A0230" token code that requestError checks inline.
        return result.code == "A0230"
    }

    protected open fun tokenFailureDo() {
        // Delegates to the application singleton, so token failure handling is shared by every
        // ViewModel subclass.
        MyApplication.instance.tokenFailDo()
    }

    /**
     * 异常发生时，统一处理，配和具体的error逻辑
     * @param e 异常
     * @return 返回错误的详细信息
     */
    protected open fun onError(e: Exception): String {
        // ConnectException and any type not listed here both map to the same network message, so
        // callers cannot tell them apart by text.
        val errorMsg = when (e) {
            is ConnectException -> "网络异常"
            is SocketTimeoutException -> "请求超时"
            is JsonParseException -> "数据解析异常"
            else -> "网络异常"
        }
        return errorMsg
    }

    /**
     * 创建请求体
     * @param map Map<String, Any>
     * @return RequestBody
     */
    open fun getRequestBody(map: Map<String, Any?>): RequestBody {
        // Serializes the map to a JSON object with a new Gson instance, so each call uses default
        // Gson settings.
        val json = Gson().toJson(map)
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        return json.toRequestBody(mediaType)
    }

    /**
     * 初始化pageNo
     * @param isMore 是否
     */
    open fun initPageNo(isMore: Boolean) {
        // Call before requesting a page: with pageNo 3, load-more makes it 4, while a refresh
        // resets it to 1 whatever its value was.
        if (isMore) pageNo ++ else pageNo = 1
    }
    open fun backPageNo(success:Boolean = false){
        // Undoes the increment made by initPageNo(true); with pageNo 4 and success true it becomes
        // 3, it never goes below 1, and the default false makes the call do nothing.
        if (pageNo>1&&success)pageNo--
    }
}
