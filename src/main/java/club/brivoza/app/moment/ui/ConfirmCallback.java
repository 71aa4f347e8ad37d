package club.brivoza.app.moment.ui;

/**
 * {@link MomentActionListener} under the name the picture editor's save takes: onConfirm once the
 * edited picture is saved, onCancel when saving fails.
 */
public interface ConfirmCallback extends MomentActionListener {
}
