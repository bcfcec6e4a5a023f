/*
 * One row in the patterns list, showing a pattern's name and colour swatch, with delete and
 * reorder buttons in edit mode. The owning PatternsFragment is passed in at construction and
 * performs the moves. init binds a CalendarPattern and wires the buttons, and it can be called
 * again to rebind the row because the listeners read mPattern when clicked. Deleting asks for
 * confirmation, then removes the pattern from the local database and starts a delete request to
 * the server.
 */
package com.pelvetor.intesishome.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.fragments.PatternsFragment;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.CalendarPattern;

public class PatternView extends RelativeLayout {
	private static final float ALPHA_DISABLED = 0.3f;

	private TextView mTitleView;
	private View mColorView;
	private Button mDeleteButton, mUpButton, mDownButton;

	private ImageView mSettingsImage;
	private CalendarPattern mPattern;
	private PatternsFragment mFragment;

	private boolean mCanEditPatterns;

	public PatternView(Context context, PatternsFragment frag, boolean canEdit) {
		super(context);

		mFragment = frag;
		mCanEditPatterns = canEdit;

		RelativeLayout v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_pattern, this, true);

		getViews(v);
	}

	public void init(CalendarPattern pattern, boolean showIcons) {
		mPattern = pattern;

		mTitleView.setText(mPattern.getName());
		String[] colors = getContext().getResources().getStringArray(R.array.calendar_colors);
		// getIndexColor must be a valid index into calendar_colors, and each entry must be a
		// string Color.parseColor accepts, such as a #RRGGBB value.
		mColorView.setBackgroundColor(Color.parseColor(colors[mPattern.getIndexColor()]));

		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
				builder.setTitle(mPattern.getName());
				builder.setMessage(R.string.pattern_delete_confirmation);
				builder.setPositiveButton(R.string.continue_option, (dialog, which) -> {
					// The local record is removed first, then the server task is started with the
					// same pattern and the delete is tracked.
					DbUtils.deletePattern(getContext(), mPattern);
					new Api.PatternTask(getContext(), "/del", mPattern, null, null).execute();

					AnalyticsActions.trackAction(getContext(), "del-pattern", mPattern.getName(), mPattern.getId());
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
			}
		});

		mDownButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveDown(mDownButton);
			}
		});
		mUpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveUp(mUpButton);
			}
		});

		setEditing(showIcons);
	}

	private void setEditing(boolean editing) {
		mDeleteButton.setVisibility(editing ? VISIBLE : GONE);
		// The settings icon shows only outside edit mode and only when patterns may be edited. For
		// example, editing=false with canEdit=true shows it, and every other combination hides it.
		mSettingsImage.setVisibility(editing || !mCanEditPatterns ? GONE : VISIBLE);
		mUpButton.setVisibility(editing ? VISIBLE : GONE);
		mDownButton.setVisibility(editing ? VISIBLE : GONE);
	}

	protected void getViews(RelativeLayout v) {
		mTitleView      = v.findViewById(R.id.title);
		mColorView      = v.findViewById(R.id.color_view);
		mDeleteButton   = v.findViewById(R.id.pattern_delete);
		mSettingsImage  = v.findViewById(R.id.image_settings);

		mUpButton = v.findViewById(R.id.image_up_arrow);
		mDownButton = v.findViewById(R.id.image_down_arrow);
	}

	/**
	 * Both move methods hand the bound pattern to the fragment, which does the reordering; the
	 * View argument is not read.
	 */
	public void moveUp(View v) {
		mFragment.moveUpPattern(mPattern);

	}
	public void moveDown(View v){
		mFragment.moveDownPattern(mPattern);
	}
}
