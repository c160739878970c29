// Stand-in for the zhy RecyclerView adapter base (not served); the app only names the type.
package com.zhy.adapter.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
