package com.norsavan.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.model.MessageModel;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private final Context context;
    private final List<MessageModel> list;
    private final int layout;

    public MessageAdapter(Context context, List<MessageModel> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        MessageModel model = list.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(model.getTitle());
        ((TextView) view.findViewById(R.id.tv_content)).setText(model.getContent());
        ((TextView) view.findViewById(R.id.tv_time)).setText(model.getAddTime());
        TextView read = (TextView) view.findViewById(R.id.tv_read);
        read.setText("未读");
        read.setVisibility(model.getStatus() == 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
