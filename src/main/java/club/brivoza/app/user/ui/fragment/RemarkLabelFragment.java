/*
 * Shows the user's remark labels in a list topped by a "new label" row, and lets the user add,
 * open or delete labels. Labels are fetched through the UserModule controller into the labels
 * list, which the adapter displays. Add and delete requests change that list in place, refresh the
 * adapter and then show or hide the empty view. Tapping a label opens its management screen with
 * request code 7777, and a successful return reloads the whole list. Each request is preceded by
 * onFragmentShow and followed by onFragmentHide in its callbacks.
 */
package club.brivoza.app.user.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.SUserLabelVO;
import club.brivoza.app.user.model.result.LabelTargetResult;
import club.brivoza.app.user.model.result.UserLabelListResult;
import club.brivoza.app.user.ui.adapter.RemarkLabelAdapter;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogButtonClickListener;
import com.ch.chui.dialog.DialogFactory;
import com.ch.chui.ui.fragment.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * @Description: 备注标签设置列表
 */
public class RemarkLabelFragment extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {

	/**
	 * Replaced by the server result in loadLabels, then edited in place by the add and delete
	 * callbacks. BaseQuickAdapter keeps the list passed to setNewData as its data, so these edits
	 * show up after notifyDataSetChanged.
	 */
	private ArrayList<SUserLabelVO> labels = new ArrayList<>();
	private RecyclerView labelRecyclerView;
	private TextView addButton;
	private RemarkLabelAdapter adapter = new RemarkLabelAdapter();
	private View emptyView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_remark_label;
	}

	@Override
	protected void initView(View view) {
		labelRecyclerView = view.findViewById(R.id.rv_remark_label_content);
		emptyView = view.findViewById(R.id.emtpy_remark_label);
		labelRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Must run before addHeaderView, because addButton stays null until createAddButton builds
		// it.
		createAddButton();
		adapter.addHeaderView(addButton);
		adapter.setOnItemClickListener(this);
		adapter.setOnItemLongClickListener(this);
		adapter.bindToRecyclerView(labelRecyclerView);

	}

	@Override
	protected void bindListeners() {

	}

	@Override
	protected void initData(View rootView, Bundle savedInstanceState) {
		// Paired with the onFragmentHide call in loadLabels' onFinish.
		onFragmentShow();
		loadLabels();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Only reports the click to the analytics agent; the fragment handles no clicks of its own
		// here.
		VdsAgent.onClick(this, v);
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		// The result for request code 7777 comes back through onActivityResult, which reloads the
		// list.
		UserModule.sharedFlow().openRemarkLabelManage(
				this,
				(SUserLabelVO) adapter.getItem(position),
				7777);

	}

	@Override
	public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
		SUserLabelVO label = (SUserLabelVO) adapter.getItem(position);
		// Guards against a position that returns no item, so the delete dialog never gets a null
		// label.
		if (label != null) {
			showDeleteDialog(label);
		}
		// Returning true consumes the long press, so the item click is not delivered on release.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed return leaves the list as it is; only RESULT_OK with code 7777
		// triggers a reload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 7777:
					onFragmentShow();
					loadLabels();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected boolean hasTitleBar() {
		return false;
	}

	private void createAddButton() {
		addButton = new TextView(getContext());
		// Converts 15dp to pixels for the left inset; the row height below is 50dp, converted the
		// same way.
		addButton.setPadding(AppUtils.dipToPx(15.0F), 0, 0, 0);
		addButton.setText("+新建标签");
		addButton.setTextColor(Color.parseColor("#5856D6"));
		addButton.setTextSize(14);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addButton.setLayoutParams(params);
		addButton.setHeight(AppUtils.dipToPx(50.0F));
		addButton.setGravity(Gravity.CENTER_VERTICAL);
		//根据各个api版本给textview设置一个selectable背景
		int[] attribute = new int[]{R.attr.selectableItemBackground};
		// Resolves the theme's selectableItemBackground to a drawable resource so the row shows
		// touch feedback. The TypedArray must be recycled after use, which is done once the
		// resource id has been read.
		TypedArray array = getActivity().obtainStyledAttributes(attribute);
		int backgroundResource = array.getResourceId(0, 0);
		addButton.setBackgroundResource(backgroundResource);
		array.recycle();
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				showAddLabelDialog();
			}
		});
	}

	/**
	 * 显示新建标签的dialog
	 */
	private void showAddLabelDialog() {
		DialogFactory dialogFactory = new DialogFactory(getActivity());
		dialogFactory.setTitle("新建标签");
		dialogFactory.setCustomLayout(R.layout.dialog_custom_add_remark_label);
		final EditText editText = (EditText) dialogFactory.getContentView().findViewById(R.id.tv_add_tag);
		dialogFactory.setPositiveButton("确定", new DialogButtonClickListener() {
			@Override
			public boolean shouldDismiss(DialogInterface dialog) {
				// Returning false keeps the dialog open after the button is pressed, so an empty
				// entry only shows a toast and the user can try again. On success, addLabel
				// dismisses the dialog itself.
				return false;
			}

			@Override
			@Instrumented
			public void onClick(final DialogInterface dialogInterface, int i) {
				VdsAgent.onClick(this, dialogInterface, i);
				// Input is trimmed first, so whitespace-only text counts as empty.
				String labelStr = editText.getText().toString().trim();
				if (TextUtils.isEmpty(labelStr)) {
					ToastUtils.showShort("内容不能为空");
				} else {
					onFragmentShow();
					UserModule.sharedController().addUserLabel(labelStr, new ApiCallback<SUserLabelVO>() {
						@Override
						public void onSuccess(SUserLabelVO result) {
							addLabel((SUserLabelVO) result);
						}

						public void addLabel(final SUserLabelVO result) {
							// A new label has no targets yet, so it gets an empty target result
							// (offset -1, total 0, empty data) instead of a null one.
							LabelTargetResult labelTargetResult = new LabelTargetResult();
							labelTargetResult.setOffset(-1);
							labelTargetResult.setTotalCount(0);
							labelTargetResult.setData(new ArrayList<>());
							result.setLabelTargetResult(labelTargetResult);
							labels.add(result);
							adapter.notifyDataSetChanged();
							dialogInterface.dismiss();
							// Once a label has been added the list can't be empty, but the check
							// is shared with the other callbacks so the empty view stays in step
							// with the data.
							if (adapter.getData().isEmpty()) {
								emptyView.setVisibility(View.VISIBLE);
								VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
							} else {
								emptyView.setVisibility(View.GONE);
								VdsAgent.onSetViewVisibility(emptyView, View.GONE);
							}
							showToast("添加成功");
							// Inside the anonymous class, super refers to ApiCallback, so the base
							// success handling runs only after the list and views have been
							// updated.
							super.onSuccess(result);
						}

						@Override
						public void onFailed(APIStatus status) {
							super.onFailed(status);
							ToastUtils.showShort(status.getMessage());
							onFragmentHide();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							onFragmentHide();
						}
					});
				}
			}
		});
		dialogFactory.setNegativeButton("取消", null);
		Dialog dialog = dialogFactory.create();
		dialog.show();
		VdsAgent.showDialog(dialog);
	}

	private void loadLabels() {
		UserModule.sharedController().listUserLabels(new ApiCallback<UserLabelListResult>() {

			@Override
			public void onSuccess(UserLabelListResult result) {
				applyLabels((UserLabelListResult) result);
			}

			public void applyLabels(UserLabelListResult result) {
				// The result is assigned to the labels field, so UserLabelListResult must be a
				// list of SUserLabelVO. Later add and delete calls then work on the server's list.
				labels = result;
				adapter.setNewData(labels);
				super.onSuccess(result);
			}

			@Override
			public void onFailed(APIStatus status) {
				super.onFailed(status);
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the empty view also reflects the old
				// data when a load fails.
				onFragmentHide();
				if (adapter.getData().isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(emptyView, View.GONE);
				}
			}
		});
	}

	private void showDeleteDialog(final SUserLabelVO label) {
		final DialogFactory dialogFactory = new DialogFactory(getContext());
		dialogFactory.setCustomLayout(R.layout.dialog_custom_delete_remark_label);
		dialogFactory.setTitle("你将要？");
		// The dialog is created before the listener so the listener can capture it and close it.
		final Dialog dialog = dialogFactory.create();
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				switch (v.getId()) {
					case R.id.btn_delete:
						onFragmentShow();
						UserModule.sharedController().deleteUserLabel(label.getLabelId(), new ApiCallback() {
							@Override
							public void onSuccess(Object o) {
								onLabelDeleted((CommonResult) o);
							}

							public void onLabelDeleted(CommonResult result) {
								super.onSuccess(result);
								// Removal matches the same SUserLabelVO object that was
								// long-pressed, taken from the adapter's data.
								labels.remove(label);
								adapter.notifyDataSetChanged();
								// The dialog stays open when deletion fails, so the user can retry
								// or cancel.
								if (dialog != null && dialog.isShowing()) {
									dialog.cancel();
								}
								if (adapter.getData().isEmpty()) {
									emptyView.setVisibility(View.VISIBLE);
									VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
								} else {
									emptyView.setVisibility(View.GONE);
									VdsAgent.onSetViewVisibility(emptyView, View.GONE);
								}
							}

							@Override
							public void onFailed(APIStatus status) {
								super.onFailed(status);
								ToastUtils.showShort(status.getMessage());
								onFragmentHide();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								onFragmentHide();
							}
						});
						break;
					case R.id.btn_cancel:
					// Any view id other than btn_delete just closes the dialog, the same as the
					// cancel button.
					default:
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						break;
				}
			}
		};
		// Both buttons come from the custom layout and share one listener, which tells them apart
		// by view id.
		dialogFactory.getContentView().findViewById(R.id.btn_delete).setOnClickListener(listener);
		dialogFactory.getContentView().findViewById(R.id.btn_cancel).setOnClickListener(listener);
		dialog.show();
		VdsAgent.showDialog(dialog);
	}
}
