/*
 * Module host for the club feature: the default controller, flow and manager factories delegate to
 * typed protected createX methods that subclasses can override. A static instance, made when the
 * class loads, backs currentFlow, which casts that host's flow to ClubFlow.
 */
package club.brivoza.app.club;

import com.ch.chui.custom.ModuleHost;

public class ClubHost extends ModuleHost {

    private static ClubHost instance = new ClubHost();

    @Override
    protected Object createDefaultController() {
        return createController();
    }

    @Override
    protected Object createDefaultFlow() {
        return createFlow();
    }

    @Override
    protected Object createDefaultManager() {
        return createManager();
    }

    protected ClubManager createManager() {
        return new ClubManager();
    }

    protected ClubController createController() {
        return new ClubController();
    }

    protected ClubFlow createFlow() {
        return new ClubFlow();
    }

    public final static ClubFlow currentFlow() {
        return (ClubFlow) instance.getFlow();
    }

}
