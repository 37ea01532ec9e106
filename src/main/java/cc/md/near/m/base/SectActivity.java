package cc.md.near.m.base;

import android.view.View;
import android.widget.Button;

import com.elnelia.app11181.R;

import java.util.List;

import net.tsz.afinal.FinalDb;

import zline.base.RootActivity;

/**
 * Base screen of the app: the header buttons of the layout and the local database.
 */
public abstract class SectActivity extends RootActivity {
	private FinalDb db;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		Button btn_left = (Button) findViewById(R.id.btn_left);
		Button btn_title = (Button) findViewById(R.id.btn_title);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		if (btn_left != null && btn_title != null && btn_right != null)
			initialHeader(btn_left, btn_title, btn_right);
	}

	/** Left goes back, the title shows the screen's label, right is hidden; screens change them. */
	protected void initialHeader(Button btn_left, Button btn_title, Button btn_right) {
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_title.setText(getTitle());
		btn_right.setVisibility(View.GONE);
	}

	private FinalDb db() {
		if (db == null)
			db = FinalDb.create(this);
		return db;
	}

	public <T> List<T> dbFindAll(Class<T> clazz) {
		return db().findAll(clazz);
	}

	public void dbSaveAll(List<?> list) {
		for (Object bean : list) {
			db().save(bean);
		}
	}

	public void dbUpdate(Object bean) {
		db().update(bean);
	}

	public void dbDeleteAll(Class<?> clazz) {
		db().deleteAll(clazz);
	}
}
