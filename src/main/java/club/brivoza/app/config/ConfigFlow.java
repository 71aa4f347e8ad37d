/*
 * An empty flow object that ConfigComponent creates through newFlow.
 */
package club.brivoza.app.config;

public class ConfigFlow {

	public ConfigFlow(){
	}
}
