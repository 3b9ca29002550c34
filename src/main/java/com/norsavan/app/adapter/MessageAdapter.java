/*
 * Fills message rows with title, content and time, and shows the tv_read marker only for messages
 * whose status is 0.
 */
package com.norsavan.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.model.MessageModel;

import java.util.List;

public class MessageAdapter extends ListAdapter<MessageModel> {

    public MessageAdapter(Context context, List<MessageModel> list, int layout) {
        super(context, list, layout);
    }

    @Override
    void bind(View view, MessageModel model) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(model.getTitle());
        ((TextView) view.findViewById(R.id.tv_content)).setText(model.getContent());
        ((TextView) view.findViewById(R.id.tv_time)).setText(model.getAddTime());
        // Set both ways on every bind because rows are reused; any status other than 0 hides the
        // marker.
        view.findViewById(R.id.tv_read).setVisibility(model.getStatus() == 0 ? View.VISIBLE : View.GONE);
    }
}
