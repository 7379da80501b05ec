/*
 * Feeds a RecyclerView from one position space made of three parts: headers first, then data rows,
 * then one load-more footer. The footer exists only when load more is on and the data list is not
 * empty. Each registered model class is matched by its list index to a ViewHolderProvider, and
 * that index is the view type that getItemViewType, onCreateViewHolder and onBindViewHolder all
 * share. Every mutator works out the affected positions before changing its list, then sends the
 * matching notify call. Footer state goes from loadMoreFinish or loadMoreError through
 * setFooterState into LoadMoreFooterModel, and FooterProvider calls back into the model on bind
 * and on tap.
 */
package com.belnonor.lightadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taotao.doubanzhaofang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter for headers, then data rows, then an optional load-more footer. Each
 * item's view type is the provider registered for its class.
 */
public class LightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * classes and providers are parallel lists: the class at index i is drawn by the provider at
     * index i, and i is the view type. If a class is registered twice, the first index is the one
     * used, because indexOf returns the first match.
     */
    private final List<Class> classes = new ArrayList<>();
    private final List<ViewHolderProvider> providers = new ArrayList<>();
    private final List<Object> headers = new ArrayList<>();
    private final List<Object> data = new ArrayList<>();
    /**
     * null without load more.
     */
    private LoadMoreFooterModel footer;
    private OnDataClickListener onDataClickListener;

    /**
     * The Context comes from the RecyclerView this adapter is attached to.
     */
    public LightAdapter() {
    }

    public LightAdapter(Context context) {
        this.context = context;
    }

    /**
     * loadMore true adds the load-more footer below the data rows.
     */
    public LightAdapter(Context context, boolean loadMore) {
        this(context);
        if (loadMore) {
            footer = new LoadMoreFooterModel();
            // The footer model is registered like any other class, so it takes the next view type
            // index.
            register(LoadMoreFooterModel.class, new FooterProvider());
        }
    }

    /**
     * A ready list whose items are all of modelClass.
     */
    public LightAdapter(Context context, List data, Class modelClass, ViewHolderProvider provider) {
        this(context);
        register(modelClass, provider);
        // Items of any other class fail in getItemViewType unless that class is registered later.
        this.data.addAll(data);
    }

    public void register(Class model, ViewHolderProvider provider) {
        classes.add(model);
        providers.add(provider);
    }

    public void setOnDataClickListener(OnDataClickListener onDataClickListener) {
        this.onDataClickListener = onDataClickListener;
    }

    public void setLoadMoreListener(LoadMoreFooterModel.LoadMoreListener loadMoreListener) {
        // The listener lives on the footer model, which only the loadMore constructor creates.
        footer.loadMoreListener = loadMoreListener;
    }

    public void addHeader(Object header) {
        headers.add(header);
        // The new header goes last among the headers, at position headers.size() - 1, and every
        // data row and the footer move down by one.
        notifyItemInserted(headers.size() - 1);
    }

    public void clearHeaders() {
        // The count is read before clear because notifyItemRangeRemoved needs the old size.
        int count = headers.size();
        headers.clear();
        notifyItemRangeRemoved(0, count);
    }

    /**
     * The footer comes in with the first data rows.
     */
    public void addData(List list) {
        // hadFooter must be read before addAll, because isFooterShown depends on data being
        // non-empty. Example: with 2 headers, empty data and load more on, adding 5 items gives
        // start 2 and count 6, where the sixth item is the footer. Adding an empty list notifies 0
        // items and leaves the footer hidden.
        boolean hadFooter = isFooterShown();
        int start = headers.size() + data.size();
        data.addAll(list);
        int count = list.size() + (!hadFooter && isFooterShown() ? 1 : 0);
        notifyItemRangeInserted(start, count);
    }

    /**
     * The footer goes with the data rows.
     */
    public void clearData() {
        // The count is taken before clearing, because once data is empty isFooterShown is false.
        // With 10 rows and a footer, 11 items are removed starting at headers.size().
        int count = data.size() + (isFooterShown() ? 1 : 0);
        data.clear();
        notifyItemRangeRemoved(headers.size(), count);
    }

    /**
     * The live data list, without headers and footer.
     */
    public List getData() {
        return data;
    }

    public void updateItem(int index, Object item) {
        // index is a data-list index; the adapter position adds headers.size().
        data.set(index, item);
        notifyItemChanged(headers.size() + index);
    }

    /**
     * STATE_LOAD_MORE when hasMore, else STATE_NO_MORE.
     */
    public void loadMoreFinish(boolean hasMore) {
        setFooterState(hasMore ? FooterState.STATE_LOAD_MORE : FooterState.STATE_NO_MORE);
    }

    /**
     * A tap on the footer then loads again.
     */
    public void loadMoreError() {
        setFooterState(FooterState.STATE_ERROR);
    }

    private void setFooterState(int state) {
        footer.setState(state);
        // While data is empty the footer is not in the adapter, so only the model changes and the
        // new state shows when the footer is next bound. When it is shown, the footer is always
        // the last position.
        if (isFooterShown()) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private boolean isFooterShown() {
        return footer != null && data.size() > 0;
    }

    /**
     * A position inside the header range (as CheckUtil.checkInRange decides) is a header. Any
     * other position is shifted to a data index, and anything past the data is the footer. With 1
     * header and 3 rows, position 4 gives index 3 and returns the footer.
     */
    private Object getItem(int position) {
        if (CheckUtil.checkInRange(headers.size(), position)) {
            return headers.get(position);
        }
        position -= headers.size();
        return CheckUtil.checkInRange(data.size(), position) ? data.get(position) : footer;
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // The view type is the registration index of the item's exact class. Class equality is
        // identity, so a subclass of a registered class does not match. indexOf gives -1 for a
        // class that was never registered.
        int viewType = classes.indexOf(item.getClass());
        if (CheckUtil.haveYouRegistered(viewType)) {
            throw new IllegalStateException(item.getClass().getName() + " has no provider, have you registered it?");
        }
        return viewType;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // This is filled only when no constructor supplied a Context, so a Context passed in takes
        // precedence over the RecyclerView's.
        if (context == null) {
            context = recyclerView.getContext();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is an index into providers, as produced by getItemViewType.
        final RecyclerView.ViewHolder holder = providers.get(viewType)
                .onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
        // The listener is set once per created holder and reads getAdapterPosition at click time,
        // so it stays correct after rows shift or the holder is rebound. For the footer,
        // FooterProvider replaces this listener on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only data rows report clicks, with their index in the data list.
                int index = holder.getAdapterPosition() - headers.size();
                if (onDataClickListener != null && CheckUtil.checkInRange(data.size(), index)) {
                    onDataClickListener.onDataClick(index, data.get(index));
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Headers receive their position, and both data rows and the footer receive position minus
        // headers.size(). Example: with 2 headers and 3 rows, position 1 gives 1, position 3 gives
        // 1, and the footer at position 5 gives 3.
        int index = position < headers.size() ? position : position - headers.size();
        // holder.getItemViewType selects the same provider that created this holder.
        providers.get(holder.getItemViewType()).onBindViewHolder(context, getItem(position), holder, index);
    }

    /**
     * Binding the footer in STATE_LOAD_MORE calls the listener. Every state change rebinds it, so
     * it loads again when it next comes into view.
     */
    private class FooterProvider extends ViewHolderProvider<LoadMoreFooterModel, FooterHolder> {
        @Override
        public FooterHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new FooterHolder(inflater.inflate(R.layout.light_footer_load_more, parent, false));
        }

        @Override
        public void onBindViewHolder(Context context, LoadMoreFooterModel model, final FooterHolder holder, int position) {
            holder.progress.setVisibility(model.state == FooterState.STATE_LOAD_MORE ? View.VISIBLE : View.GONE);
            if (model.state == FooterState.STATE_NO_MORE) {
                holder.text.setText(R.string.light_footer_no_more);
            } else if (model.state == FooterState.STATE_ERROR) {
                holder.text.setText(R.string.light_footer_error);
            } else {
                holder.text.setText(R.string.light_footer_loading);
                // Only STATE_LOAD_MORE calls loadMore. If the footer is bound again before an
                // answer arrives, for example after scrolling back into view, the next call has
                // isRepeat true.
                model.loadMore();
            }
            // Only the error state is tappable. Setting null in the other states removes an
            // earlier error listener.
            holder.itemView.setOnClickListener(model.state != FooterState.STATE_ERROR ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to STATE_LOAD_MORE notifies the footer, and its rebind calls
                    // loadMore again.
                    setFooterState(FooterState.STATE_LOAD_MORE);
                }
            });
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;
        TextView text;

        FooterHolder(View itemView) {
            super(itemView);
            progress = (ProgressBar) itemView.findViewById(R.id.light_footer_progress);
            text = (TextView) itemView.findViewById(R.id.light_footer_text);
        }
    }
}
