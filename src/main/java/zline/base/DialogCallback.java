package zline.base;

/** Called when the user confirms a RootActivity dialog. */
public interface DialogCallback {
	void callback();
}
