/*
 * ConfigComponent is a static singleton that supplies the BaseComponent hooks: the manager is a
 * ConfigApi proxy from ApiProxyFactory, the controller is a ConfigController and the flow is a
 * ConfigFlow. The static accessors cast what getManager and getController return, so any subclass
 * that overrides the create methods must still return those types.
 */
package club.brivoza.app.config;

import com.ch.chui.custom.BaseComponent;
import com.ch.okhttp.ApiProxyFactory;

public class ConfigComponent extends BaseComponent {

	private static ConfigComponent instance = new ConfigComponent();
	
	@Override
	protected Object createDefaultManager() {
		return createApi();
	}

	@Override
	protected Object createDefaultController() {
		return newController();
	}

	@Override
	protected Object createDefaultFlow() {
		return newFlow();
	}

	protected ConfigApi createApi(){
		return ApiProxyFactory.create(ConfigApi.class);
	}

	protected ConfigController newController(){
		return new ConfigController();
	}

	protected ConfigFlow newFlow(){
		return new ConfigFlow();
	}

	public static final ConfigApi getConfigApi(){
		return (ConfigApi) instance.getManager();
	}

	public static final ConfigController getConfigController(){
		return (ConfigController) instance.getController();
	}

	public static final ConfigController configController(){
		return getConfigController();
	}

	/**
	 * Despite its name, getInstance returns the ConfigController, not the component;
	 * configController, getConfigController and getInstance all return the same object.
	 */
	public static final ConfigController getInstance(){
		return getConfigController();
	}

}
