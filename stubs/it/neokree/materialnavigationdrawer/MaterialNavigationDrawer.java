package it.neokree.materialnavigationdrawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the MaterialNavigationDrawer library: an Activity that calls its subclass's init
 * when created, and shows the header and the sections' titles in a list that scrolls; choosing a section
 * starts its target, an Intent or an Activity (by its class).
 */
public abstract class MaterialNavigationDrawer extends Activity {

	/** A drawer entry: its title, its icon and what it opens. */
	public class MaterialSection extends TextView implements View.OnClickListener {
		private final Object target;

		MaterialSection(String title, int icon, Object target) {
			super(MaterialNavigationDrawer.this);
			this.target = target;
			setText(title);
			setTextSize(20);
			setPadding(24, 24, 24, 24);
			setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			setOnClickListener(this);
		}

		public MaterialSection setSectionColor(int color) {
			setTextColor(color);
			return this;
		}

		@Override
		public void onClick(View v) {
			startActivity(target instanceof Intent ? (Intent) target
					: new Intent(MaterialNavigationDrawer.this, target.getClass()));
		}
	}

	private LinearLayout drawer;
	private LinearLayout bottom;

	public abstract void init(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawer = new LinearLayout(this);
		drawer.setOrientation(LinearLayout.VERTICAL);
		bottom = new LinearLayout(this);
		bottom.setOrientation(LinearLayout.VERTICAL);
		init(savedInstanceState);
		drawer.addView(bottom);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(drawer);
		setContentView(scroll);
	}

	public void setDrawerHeaderImage(int image) {
		ImageView view = new ImageView(this);
		view.setImageResource(image);
		drawer.addView(view);
	}

	public void setUsername(String username) {
		addText(username, 22);
	}

	public void setUserEmail(String email) {
		addText(email, 16);
	}

	private void addText(String text, int size) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(size);
		drawer.addView(view);
	}

	public MaterialSection newSection(String title, Object target) {
		return new MaterialSection(title, 0, target);
	}

	public MaterialSection newSection(String title, int icon, Object target) {
		return new MaterialSection(title, icon, target);
	}

	public void addSection(MaterialSection section) {
		drawer.addView(section);
	}

	public void addBottomSection(MaterialSection section) {
		bottom.addView(section);
	}
}
