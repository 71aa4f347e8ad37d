/*
 * Generic callback contract: success receives typed data, error takes no arguments.
 */
package club.brivoza.app.config;

public interface IConfigCallback<T> {
    void success(T data);
    void error();
}
