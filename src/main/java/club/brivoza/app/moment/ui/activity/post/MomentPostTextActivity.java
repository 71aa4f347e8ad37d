/*
 * Composes a text moment that keeps @-mentions in the description as styled spans and turns them
 * into user ids on send. Typing a lone '@' records its index in atPosition and opens a user
 * search. The user returned under request 7777 replaces that '@' with a formatted mention and
 * joins atUsers, while a cancel deletes the '@'. A text watcher drops a user whose mention text is
 * broken and, on deletion, removes the rest of that mention. sendMoment rewrites each remaining
 * mention as '@<id> ', lists the ids in param.at and hands the request to the parent class.
 */
package club.brivoza.app.moment.ui.activity.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;

import club.brivoza.app.R;
import club.brivoza.app.moment.MomentNavigator;
import club.brivoza.app.moment.mention.MentionSpans;
import club.brivoza.app.moment.model.entity.SCoterieVO;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.menum.EnumMomentType;
import club.brivoza.app.moment.model.request.CreateMomentParam;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * MomentPostPhotoActivity extends this class, overriding publish, showProgress and hideProgress
 * while reusing sendMoment, the mention watcher and the @-result handling.
 */
public class MomentPostTextActivity extends MomentPostBaseActivity {

    /**
     * Read from USER_INFO in initData; its id goes into every span rebuild, so it must be set
     * before mentions are inserted or edited.
     */
    private BaseUserVO user;
    /**
     * Mentioned users in selection order. The list is null until the first selection and is pruned
     * whenever a user's mention text disappears.
     */
    private ArrayList<UserBrief> atUsers;
    /**
     * Index of the '@' awaiting a user choice, or -1 when none is pending.
     */
    private int atPosition = -1;

    EditText descEdit;

    public static void start(Activity activity, SCoterieVO coterie, BaseUserVO vo) {
        Intent intent = new Intent(activity, MomentPostTextActivity.class);
        intent.putExtra("extra_coterie", coterie);
        intent.putExtra("USER_INFO", vo);
        activity.startActivity(intent);
    }

    /**
     * This is not final so the photo subclass can supply its own layout.
     */
    @Override
    int getContentLayoutId() {
        return R.layout.activity_moment_post_text;
    }

    @Override
    final BaseUserVO getCurrentUser() {
        return user;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        descEdit = findViewById(R.id.moment_desc);
    }

    @Override
    protected void initListener() {
        super.initListener();
        descEdit.addTextChangedListener(new TextWatcher() {

            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text before each change is kept because onTextChanged only sees the result.
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Changes that leave the string equal, such as span-only rebuilds, are ignored.
                if (s.toString().equals(previousText))
                    return;

                boolean isDelete = s.toString().length() < previousText.length();

                // Only the first user whose mention no longer appears intact is handled per
                // change. It is removed from atUsers before the spans are rebuilt, so the rebuild
                // gets the list without it.
                if (atUsers != null && atUsers.size() > 0) {

                    Iterator<UserBrief> iterator = atUsers.iterator();
                    while (iterator.hasNext()) {
                        UserBrief brief = iterator.next();
                        if (!s.toString().contains(MentionSpans.formatMention(brief))) {
                            iterator.remove();
                            if (isDelete) {
                                // On delete, the whole mention and the deleted range are cut from
                                // the previous text, so one backspace inside a mention removes all
                                // of it. The caret goes to the end of any inserted text, limited to
                                // the new length.
                                int position = previousText.indexOf(MentionSpans.formatMention(brief));
                                // Example: a mention at [3, 8) and one backspace at index 7 (start
                                // 7, before 1, count 0) give from 3 and to 8, so all five
                                // characters go and the caret lands at 3.
                                int mentionEnd = position + MentionSpans.formatMention(brief).length();
                                int from = Math.min(position, start);
                                int to = Math.max(mentionEnd, start + before);
                                StringBuilder sb = new StringBuilder(previousText);
                                sb.replace(from, to, s.subSequence(start, start + count).toString());
                                int caret = from + count;
                                descEdit.setText(MentionSpans.buildMentionSpans(MomentPostTextActivity.this, user.id, sb.toString(), atUsers));
                                descEdit.setSelection(caret > descEdit.getText().toString().length() ? descEdit.getText().toString().length() : caret);
                            } else {
                                // Insertions or same-length edits that split a mention keep the
                                // typed text and only rebuild the spans without that user.
                                descEdit.setText(MentionSpans.buildMentionSpans(MomentPostTextActivity.this, user.id, s.toString(), atUsers));
                            }
                            break;
                        }
                    }
                }
                // Only a change that inserts exactly one '@' opens the search. For example, typing
                // '@' at index 5 gives start 5, count 1 and atPosition 5, while pasting 'a@' does
                // not match.
                if (s.toString().substring(start, count + start).equals("@")) {
                    atPosition = start;
                    MomentNavigator.openAtSearchUser(MomentPostTextActivity.this);


                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (getIntent().hasExtra("USER_INFO")) {
            // Without USER_INFO, user stays null.
            user = (BaseUserVO) getIntent().getSerializableExtra("USER_INFO");
        }
    }

    @Override
    public final void confirmExit() {
        // A description containing the uninstall keyword gets a three-button dialog instead of the
        // parent's exit confirmation: publish anyway, open feedback, or stay.
        if (!descEdit.getText().toString().contains("卸载")) {
            super.confirmExit();
        } else {
            final CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setTitle("温馨提示");
            commonDialog.setup();
            commonDialog.setMessage("不发显摆也能正常卸载APP哦！\nPS：但本总裁还是真诚希望你可以把SUGAR留下来，我们愿意为此努力。");
            commonDialog.addPositiveButton("继续发布本条显摆", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // This goes through publish, so on the photo subclass it uploads the pictures
                    // too.
                    publish();
                }
            });
            commonDialog.addNeutralButton("向总裁吐槽", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    UserModule.sharedFlow().openFeedback(MomentPostTextActivity.this);
                }
            });
            commonDialog.addNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            commonDialog.create().show();
        }
    }

    @Override
    public void publish() {
        // The photo subclass overrides this method, so this text-only body runs only for instances
        // of this class.
        showProgress();
        // 无图动态
        final CreateMomentParam param = new CreateMomentParam();
        param.momentType = EnumMomentType.WORDS.getValue();
        //发送逻辑
        if (showNoCoterie()) {
            hideProgress();
            ToastUtils.showShort("不能交白卷哦");
            return;
        }
        sendMoment(param);
    }

    @Override
    public final void sendMoment(CreateMomentParam param) {

        // The description is taken from the visible text, then each mention's display text is
        // swapped for '@<id> '. For example, a user with id 42 becomes '@42 ' everywhere that
        // mention appears.
        param.desc = descEdit.getText().toString();
        ArrayList<String> ids = new ArrayList<>();
        if (atUsers != null && atUsers.size() > 0) {
            Iterator<UserBrief> iterator = atUsers.iterator();
            while (iterator.hasNext()) {
                UserBrief brief = iterator.next();
                // Users whose mention was edited away are removed from atUsers itself, not just
                // skipped.
                if (!param.desc.contains(MentionSpans.formatMention(brief))) {
                    iterator.remove();
                } else {
                    param.desc = param.desc.replace(MentionSpans.formatMention(brief), String.format("@%s ", brief.id));
                }
            }
            for (UserBrief brief : atUsers) {
                ids.add(brief.id);
            }
        }
        // param.at is left untouched when no mention remains.
        if (ids.size() > 0) {
            param.at = ids;
        }
        super.sendMoment(param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo subclass also uses request 7777 for its editor, so a result is treated as a
        // user choice only when it carries SELECT_USER.
        if (requestCode == 7777) {
            // 从 @用户列表选中用户
            if (resultCode == Activity.RESULT_OK) {

                if (data != null && data.hasExtra("SELECT_USER")) {
                    if (atUsers == null) {
                        atUsers = new ArrayList<>();
                    }
                    // LinkMovementMethod lets the mention spans receive clicks.
                    descEdit.setMovementMethod(LinkMovementMethod.getInstance());
                    UserBrief brief = (UserBrief) data.getSerializableExtra("SELECT_USER");
                    atUsers.add(brief);
                    StringBuilder sb = new StringBuilder(descEdit.getText().toString());
                    // The single '@' at atPosition is replaced by the full mention starting at
                    // that index, and the caret then moves to the end of the text.
                    sb.replace(atPosition, atPosition + 1, MentionSpans.formatMention(brief));
                    descEdit.setText(MentionSpans.buildMentionSpans(this, user.id, sb.toString(), atUsers));
                    descEdit.setSelection(descEdit.getText().toString().length());
                    atPosition = -1;
                }
            } else {// 取消选择
                // On cancel the pending '@' is deleted and the caret put where it stood; with no
                // pending '@', nothing changes.
                if (atPosition >= 0) {
                    StringBuilder sb = new StringBuilder(descEdit.getText().toString());
                    sb.delete(atPosition, atPosition + 1);
                    descEdit.setText(sb);
                    descEdit.setSelection(atPosition);
                    atPosition = -1;
                }
            }
        }
    }

    /**
     * Returns true when the description is empty or only whitespace. Both publish paths refuse to
     * send in that case, except the photo path when items with appIsNew false are present.
     */
    public final boolean showNoCoterie() {
        return TextUtils.isEmpty(descEdit.getText().toString().trim());
    }


}
