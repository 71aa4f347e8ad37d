/*
 * Decides whether to fetch update information and whether to show the update prompt. A fetch
 * happens when no last-prompt time is stored or the stored time is more than 5 days old. A
 * successful response with an update opens UpdatePromptActivity when the update is forced or more
 * than 3 days have passed since first start.
 */
package club.brivoza.app.utils;

import android.app.Activity;

import club.brivoza.app.common.model.result.AppUpdateInfo;
import club.brivoza.app.common.ui.activity.UpdatePromptActivity;
import club.brivoza.app.config.ConfigComponent;

import com.ch.base.net.ApiCallback;
import com.orhanobut.hawk.Hawk;

public class UpdateChecker {

	public static void checkUpdate(Activity activity) {

		UpdateCallback callback = new UpdateCallback() {
			@Override
			public void onUpdateInfo(AppUpdateInfo info) {
				if (info.getHasUpdate()) {
					long now = System.currentTimeMillis();
					// A missing first-start value defaults to now, giving 0 days, so only a forced
					// update opens the prompt.
					long firstStart = Hawk.get("SPKeys_SP_FIRST_START", now);
					int days = DateUtils.daysBetween(firstStart, now);
					// && binds before ||, so this is (VO present and forced) or days > 3. With
					// days > 3 the prompt opens even when getAppUpdateVO() is null.
					if (info.getAppUpdateVO() != null
							&& info.getAppUpdateVO().getForceUpdate()
							|| days > 3) {
						UpdatePromptActivity.Companion.start(activity, info.getAppUpdateVO());
					}
				}
			}
		};
		// 自从上次弹窗后，中间间隔超过 5 天才需要更新数据
		if (Hawk.contains("SPKeys_SP_UPDATE_PROMPT_LAST_TIME")) {
			long lastTime = Hawk.get("SPKeys_SP_UPDATE_PROMPT_LAST_TIME");
			// 5 days is 432,000,000 ms, which fits in the int expression.
			if (System.currentTimeMillis() - lastTime > 1000 * 60 * 60 * 24 * 5) {
				//5天
				fetchUpdateInfo(callback);
			}
		} else {
			fetchUpdateInfo(callback);
		}
	}

	public interface UpdateCallback {
		void onUpdateInfo(AppUpdateInfo info);
	}

	public static void fetchUpdateInfo(UpdateCallback callback) {
		ConfigComponent.getConfigController().checkAppUpdate(new ApiCallback<AppUpdateInfo>() {
			@Override
			public void onSuccess(AppUpdateInfo model) {
				// ApiCallback's own success handling runs first; only successful responses reach
				// the callback.
				super.onSuccess(model);
				callback.onUpdateInfo(model);
			}
		});
	}
}
