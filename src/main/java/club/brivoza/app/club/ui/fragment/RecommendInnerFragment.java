/*
 * Displays one recommended user from the serialized "data" argument: avatar, sex badge, nickname,
 * text, time, like count and a list of images. Views are bound in onStart, so the item is rebound
 * each time the fragment starts. Tapping the like area first checks certification, then updates
 * the count and icon at once and posts or deletes the interest. A failed request restores the
 * previous display. A successful one records the new status on recItem and broadcasts
 * BROADCAST_LIKE_SUCCESS, which RecommendFragment uses to update its own item.
 */
package club.brivoza.app.club.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.club.model.entity.SBaseDayRecommendItemVO;
import club.brivoza.app.club.ui.adapter.RecImageAdapter;
import club.brivoza.app.user.UserActionConstants;
import club.brivoza.app.user.UserController;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.model.result.InterestStatusResult;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideUtils;
import com.ch.chui.custom.AppSupport;

/**
 * 每日推荐，内容fragment
 */

public class RecommendInnerFragment extends Fragment implements View.OnClickListener {
    View mRootView;
    ImageView inner_icon;
    ImageView inner_sex;
    TextView inner_nickname;
    TextView inner_content;
    TextView inner_recommendTime;
    TextView inner_like;
    ImageView inner_like_icon;
    RecyclerView rv_list;
    /**
     * Converted from 132 dp once when the fragment is constructed, and applied only by
     * ListDecoration.
     */
    int lastBottom = AndroidUtils.dp2px(132);//最后一个位置底部多余的距离
    SBaseDayRecommendItemVO recItem;
    RecImageAdapter adapter;
    /**
     * Prevents opening a second progress dialog while one is shown; hideProgress clears it.
     */
    boolean isShowProgressing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("czh", "RecommendInnerFragment onCreateView");
        mRootView = inflater.inflate(R.layout.fragment_recommend_inner, container, false);
        initViews();
        return mRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("czh", "RecommendInnerFragment onCreate");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("czh", "RecommendInnerFragment onDestroyView");
    }

    /**
     * Unchecked cast: T is inferred from the assignment target, so a view of another type fails
     * with ClassCastException there. Only usable after onCreateView has inflated mRootView.
     */
    private <T extends View> T findViewById(int resId) {
        return (T) mRootView.findViewById(resId);
    }

    private void initViews() {
        inner_icon = findViewById(R.id.inner_icon);
        inner_sex = findViewById(R.id.inner_sex);
        inner_nickname = findViewById(R.id.inner_nickname);
        inner_content = findViewById(R.id.inner_content);
        inner_recommendTime = findViewById(R.id.inner_recommendTime);
        inner_like = findViewById(R.id.inner_like);
        rv_list = findViewById(R.id.rv_list);
        inner_like_icon = findViewById(R.id.inner_like_icon);
        // Only the like row and the avatar are clickable; both route to onClick.
        findViewById(R.id.ll_like).setOnClickListener(this);
        findViewById(R.id.inner_icon).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("czh", "RecommendInnerFragment onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("czh", "RecommendInnerFragment onStart");
        // Without arguments the views are left as inflated; getSerializable replaces recItem, so a
        // missing "data" entry leaves it null and skips binding.
        if (getArguments() != null) {
            recItem = (SBaseDayRecommendItemVO) getArguments().getSerializable("data");
            if (recItem != null) {
                // Empty text fields are skipped, so the view keeps whatever text it already shows.
                if (!TextUtils.isEmpty(recItem.nickName)) {
                    inner_nickname.setText(recItem.nickName);
                }
                if (!TextUtils.isEmpty(recItem.content)) {
                    inner_content.setText(recItem.content);
                }
                if (!TextUtils.isEmpty(recItem.recommendTime)) {
                    inner_recommendTime.setText(recItem.recommendTime);
                }
                // The int is turned into a String first, because setText with a bare int would
                // treat it as a string resource id.
                inner_like.setText("" + recItem.interestedCount);
                GlideUtils.loadNetImage(getActivity(), recItem.icon, R.mipmap.img_defaultimg, inner_icon);
                rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                // onStart can run again on the same view, so the decoration is added only once to
                // avoid stacking the extra bottom gap.
                if (rv_list.getItemDecorationCount() == 0) {
                    rv_list.addItemDecoration(new ListDecoration());
                }
                // A new adapter is created on every start and filled with the item's image list.
                rv_list.setAdapter(adapter = new RecImageAdapter());
                adapter.setNewData(recItem.getRecImageList());
                if (recItem.isFemale) {
                    inner_sex.setImageResource(R.mipmap.ic_femalebox);
                } else {
                    inner_sex.setImageResource(R.mipmap.ic_malebox);
                }
                // Only the exact value "NO" shows the unliked icon; any other status shows the
                // liked one.
                switch (recItem.interestStatus) {
                    case "NO":
                        inner_like_icon.setImageResource(R.mipmap.ic_like);
                        break;
                    default:
                        inner_like_icon.setImageResource(R.mipmap.ic_like_a);
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_like) {
            doLike();
        } else if (v.getId() == R.id.inner_icon) {
            UserCreator.getAppFlow().enterUserDetail(getActivity(), recItem.userId);
        }
    }

    private void doLike() {
        UserCreator.getAppController().checkUserCerted(new UserController.ICheckUserCerted() {
            @Override
            public void onResult(boolean iscerted) {
                // Uncertified users only get a toast and no request is sent.
                if (iscerted) {
                    // The current text and drawable are kept so onFailed can undo the immediate
                    // change made below.
                    final CharSequence oldCount = inner_like.getText();
                    final Drawable oldIcon = inner_like_icon.getDrawable();
                    APICallback callback = new APICallback() {
                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);
                            InterestStatusResult statusResult = (InterestStatusResult) data;
                            // Only the status is stored on recItem; interestedCount is not changed
                            // here, while the count on screen was already adjusted before the
                            // request.
                            recItem.interestStatus = statusResult.interestStatus;
                            // The broadcast carries the result so RecommendFragment can update the
                            // matching item in its adapter.
                            Intent intent = new Intent(UserActionConstants.BROADCAST_LIKE_SUCCESS);
                            intent.putExtra(UserActionConstants.EXTRA_LIKE_STATUS, statusResult);
                            LocalBroadcasts.sendIntent(intent);
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            super.onFailed(status);
                            inner_like.setText(oldCount);
                            inner_like_icon.setImageDrawable(oldIcon);
                            ToastUtils.showShort(status.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            hideProgress();
                        }
                    };
                    // The progress dialog opens before the request, and onFinish closes it
                    // whatever the outcome.
                    showProgress();
                    // Case is ignored here. Example: with interestedCount 5 and status "no", the
                    // count shows 6 with the liked icon and postUserInterest is called; otherwise
                    // it shows 4 with the unliked icon and deleteUserInterest is called.
                    if (recItem.interestStatus.equalsIgnoreCase("NO")) {
                        inner_like.setText("" + (recItem.interestedCount + 1));
                        inner_like_icon.setImageResource(R.mipmap.ic_like_a);
                        UserCreator.getAppController().postUserInterest(recItem.userId, callback);
                    } else {
                        inner_like.setText("" + (recItem.interestedCount - 1));
                        inner_like_icon.setImageResource(R.mipmap.ic_like);
                        UserCreator.getAppController().deleteUserInterest(recItem.userId, callback);
                    }
                }else{
                    ToastUtils.showShort("你还没完成身份认证，暂时无法操作");
                }
            }
        });
    }

    public void showProgress() {
        if (!isShowProgressing) {
            AppSupport.getSupport().showProgress(getActivity());
            isShowProgressing = true;
        }
    }

    /**
     * Hides unconditionally, even if showProgress was not called, and clears the flag so the next
     * showProgress opens a dialog again.
     */
    public void hideProgress() {
        isShowProgressing = false;
        AppSupport.getSupport().hideProgress(getActivity());
    }

    private class ListDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the last adapter position gets the lastBottom gap below it; other items keep
            // zero offsets.
            if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = lastBottom;
            }
        }
    }

}
