/*
 * Shows each Chat in a list as its own WebView row that loads a bundled HTML page. Once the page
 * has loaded, it passes the message text, user name and user id to that page's changeColor script.
 * Rows are inflated from lobby_chat, and the row count follows the list handed to the constructor,
 * which the adapter keeps by reference.
 */
package com.app.blindcourtandroid.adaptars;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.app.blindcourtandroid.R;
import com.app.blindcourtandroid.modal.Chat;

import java.util.List;

import org.json.JSONObject;

public class LobbyChatAdaptor extends RecyclerView.Adapter<LobbyChatAdaptor.ViewHolder> {

    Context context;
    List<Chat> list;
    public final String TAG = "LobbyChatAdaptor";

    public LobbyChatAdaptor(Context context, List<Chat> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lobby_chat, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Each bind installs a fresh WebViewClient and reloads the page, so a recycled row's old
     * callback is replaced. The position is captured now, but the list is read again when the page
     * finishes, so the values come from whatever item then sits at that index.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Pass the message to the page script as quoted string literals
                // JSONObject.quote wraps each value in quotes and escapes quotes, backslashes and
                // control characters. A message containing those characters therefore cannot break
                // the JavaScript call.
                holder.wv.evaluateJavascript("changeColor(" + JSONObject.quote(list.get(position).getChat()) + "," + JSONObject.quote(list.get(position).getUserName()) + "," + JSONObject.quote(list.get(position).getUserId()) + ")", null);

                Log.i(TAG,"onPageFinished");
            }

        });

        // JavaScript must be on for the page's own script and for the evaluateJavascript call made
        // after loading.
        holder.wv.getSettings().setJavaScriptEnabled(true);
        holder.wv.loadUrl("file:android_asset/sample_html.html");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        WebView wv;

        public ViewHolder(View itemView) {
            super(itemView);
            wv = itemView.findViewById(R.id.message);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
