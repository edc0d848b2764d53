package com.miretia.components;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Base of the web tabs: a support-library fragment holding one WebView, which the subclass sets
 * in onCreateView. Once the view exists, the WebView is handed to the listener.
 */
public class Fragment extends android.support.v4.app.Fragment {

    public WebView webView;

    private FragmentListener listener;

    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(listener != null)
            listener.onViewCreated(webView);
    }

    public interface FragmentListener {
        void onViewCreated(WebView webView);
    }
}
