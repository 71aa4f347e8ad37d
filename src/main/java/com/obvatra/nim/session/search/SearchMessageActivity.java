package com.obvatra.nim.session.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ch.chui.ui.titlebar.SDKTitleBar;
import com.ch.chui.ui.titlebar.TitleBarListener;
import com.obvatra.nim.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one session that hold the keyword, under a title bar naming it (返回 closes the screen), or a line
 * saying none does; a tap opens the session at that message.
 */
public class SearchMessageActivity extends UI {

    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";
    private static final String EXTRA_KEYWORD = "EXTRA_KEYWORD";

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType, String keyword) {
        Intent intent = new Intent(context, SearchMessageActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_search_message_activity);

        final String sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        final SessionTypeEnum sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_SESSION_TYPE);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        SDKTitleBar titleBar = findViewById(R.id.sdk_titlebar);
        titleBar.setTitle("“" + keyword + "”的聊天记录");
        titleBar.setListener(new TitleBarListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onTitleClicked() {
            }

            @Override
            public void onRightClicked() {
            }
        });

        final List<MsgIndexRecord> records = NIMClient.getService(MsgService.class).searchSessionBlock(keyword, sessionType, sessionId);
        List<String> texts = new ArrayList<>();
        for (MsgIndexRecord record : records) {
            texts.add(record.getText());
        }
        ListView listView = findViewById(R.id.searchResultList);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts));
        listView.setEmptyView(findViewById(R.id.searchResultEmpty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgIndexRecord record = records.get(position);
                if (sessionType == SessionTypeEnum.P2P) {
                    NimUIKit.startP2PSession(SearchMessageActivity.this, sessionId, record.getMessage());
                } else if (sessionType == SessionTypeEnum.Team) {
                    NimUIKit.startTeamSession(SearchMessageActivity.this, sessionId, record.getMessage());
                }
            }
        });
    }
}
