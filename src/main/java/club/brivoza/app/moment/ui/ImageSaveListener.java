package club.brivoza.app.moment.ui;

/**
 * {@link ConfirmCallback} under the name the picture pager hands to a page's save.
 */
public interface ImageSaveListener extends ConfirmCallback {
}
