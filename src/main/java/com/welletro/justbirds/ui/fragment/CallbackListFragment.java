package com.welletro.justbirds.ui.fragment;

/**
 * A list fragment whose host activity implements the callback interface T.
 */
public abstract class CallbackListFragment<T> extends BasicListFragment {

    /**
     * The cast is unchecked: a host that does not implement T fails where the callback is used.
     */
    @SuppressWarnings("unchecked")
    protected T getCallback() {
        return (T) getActivity();
    }
}
