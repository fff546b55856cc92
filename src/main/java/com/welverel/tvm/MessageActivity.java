package com.welverel.tvm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welverel.tvm.model.Message;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 推送消息列表（MyPushReceiver 保存），最新的在前
 */
public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final List<Message> messages = FinalDb.create(this).findAll(Message.class, "id desc");
        ListView message_lv = (ListView) findViewById(R.id.message_lv);
        message_lv.setEmptyView(findViewById(R.id.empty_tv));
        message_lv.setAdapter(new ArrayAdapter<Message>(this, R.layout.item_message, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_message, parent, false);
                Message mess = getItem(position);
                ((TextView) item.findViewById(R.id.title_tv)).setText(mess.getTitle());
                ((TextView) item.findViewById(R.id.content_tv)).setText(mess.getContent());
                ((TextView) item.findViewById(R.id.time_tv)).setText(
                        DateFormat.format("yyyy-MM-dd HH:mm", Long.parseLong(mess.getTime())));
                return item;
            }
        });
        message_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent web = new Intent(MessageActivity.this, WebActivity.class);
                web.putExtra("main_url", messages.get(position).getUrl());
                startActivity(web);
            }
        });
    }
}
