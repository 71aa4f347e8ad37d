/*
 * A singleton component that gives callers the club manager, controller and flow objects through
 * static getters. Each getter reads from the base class and casts the result. The createDefault
 * overrides supply a ClubApi, a ClubUtils and a ClubNavigator, which are the types those casts
 * expect.
 */
package club.brivoza.app.club;

import com.ch.chui.core.BaseComponent;

/**
 * <p>Description: 推荐/消息/感兴趣/Me 组件，如果上层调用需要用到此模块部分功能时，统一从此处获取</p>
 * <p>ChUi-core 架构说明参照: {@link BaseComponent}
 */

public final class ClubComponent extends BaseComponent {

    /**
     * Created when the class loads, and every static getter goes through this one instance.
     */
    private static ClubComponent instance = new ClubComponent();

    //-----------------------------------------------------------------------------
    // 管理器Api
    //-----------------------------------------------------------------------------
    public static final ClubApi getClubManager() {
        // The cast holds only while getManager yields a ClubApi, as createDefaultManager returns;
        // any other type would throw ClassCastException.
        return (ClubApi) instance.getManager();
    }

    //-----------------------------------------------------------------------------
    // 控制器Controller
    //-----------------------------------------------------------------------------
    public static final ClubUtils getClubController() {
        return (ClubUtils) instance.getController();
    }

    //-----------------------------------------------------------------------------
    // 流程控制器Flow
    //-----------------------------------------------------------------------------
    public static final ClubNavigator getClubFlow() {
        return (ClubNavigator) instance.getFlow();
    }

    //-----------------------------------------------------------------------------
    // 创建默认默认实现
    //-----------------------------------------------------------------------------
    @Override
    protected final Object createDefaultFlow() {
        return new ClubNavigator();
    }

    @Override
    protected final Object createDefaultController() {
        return new ClubUtils();
    }

    @Override
    protected final Object createDefaultManager() {
        return new ClubApi();
    }
}
