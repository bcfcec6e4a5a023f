/*
 * One row in the scenes list, showing a scene's name and, for timer scenes, a clock and trigger
 * time that can be tapped to enable or disable the timer. init binds a Scene and rewires the
 * listeners, so the row can be rebound to another scene; setEditing reads mScene, so it runs last.
 * Toggling a timer first updates the Scene object and the row, then starts a server request and
 * shows a toast. Deleting asks for confirmation before removing the scene locally and on the
 * server.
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
import android.widget.Toast;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AlphaLinearLayout;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Scene;

public class SceneView extends RelativeLayout {

    private static final float ALPHA_DISABLED = 0.3f;

    private AlphaLinearLayout mTimerLayout;
    private TextView mTitleView, mTime;
    private Button mDeleteButton;
    private ImageView mSettingsImage, mClockImage;
    private Scene mScene;
    /**
     * The same context as getContext, used here to format the scene's time.
     */
    private Context mContext;

    public SceneView(Context context) {
        super(context);

        mContext = context;
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_scene, this, true);
        getViews(v);
    }

    public void init(Scene scene, boolean showIcons) {
        mScene = scene;

        mTitleView.setText(mScene.getName());

        // Any non-zero getIsTimer value marks a timer scene. For other scenes the click listener
        // is cleared, so a rebound row does not keep a previous scene's toggle.
        if (mScene.getIsTimer() != 0) {
            setTimerActive(mScene.getEnabled() != 0);
            setTimerTime(mScene.getTimeString(mContext));
            mTimerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips first, so the Scene passed to the request already carries the
                    // new value, and the toast and analytics action match it. For example, an
                    // enabled timer becomes disabled, dims to 0.3 and shows the disable-timer text
                    // followed by the scene name and an ellipsis.
                    mScene.toggleEnabled();
                    setTimerActive(mScene.getEnabled() != 0);
                    new Api.SceneTask(getContext(), "/enableTimer", mScene, null, null).execute();
                    Toast.makeText(getContext(),
                            String.format("%s %s...", mScene.getEnabled() != 0 ? getContext().getString(R.string.enable_timer) : getContext().getString(R.string.disable_timer), mScene.getName()),
                            Toast.LENGTH_SHORT)
                            .show();
                    if (mScene.getEnabled() != 0)
                        AnalyticsActions.trackAction(getContext(), "enable-timer", mScene.getName(), mScene.getId());
                    else
                        AnalyticsActions.trackAction(getContext(), "disable-timer", mScene.getName(), mScene.getId());
                }
            });
        }
        else
            mTimerLayout.setOnClickListener(null);

        mDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                builder.setTitle(mScene.getName());
                builder.setMessage(R.string.scene_delete_confirmation);
                // The scene is deleted from the local database before the server request starts,
                // and the delete is tracked with the scene's name and id.
                builder.setPositiveButton(R.string.continue_option, (dialog, which) -> {
                    DbUtils.deleteScene(getContext(), mScene);
                    new Api.SceneTask(getContext(), "/del", mScene, null, null).execute();
                    AnalyticsActions.trackAction(getContext(), "del-scene", mScene.getName(), mScene.getId());
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });

        setEditing(showIcons);
    }

    private void setEditing(boolean editing) {
        mDeleteButton.setVisibility(editing ? VISIBLE : GONE);
        mSettingsImage.setVisibility(editing ? VISIBLE : GONE);
        // In edit mode the clock and time make room for the delete and settings controls; outside
        // edit mode they appear only for timer scenes.
        mClockImage.setVisibility(editing || mScene.getIsTimer() == 0 ? GONE : VISIBLE);
        mTime.setVisibility(editing || mScene.getIsTimer() == 0 ? GONE : VISIBLE);
    }

    private void setTimerTime(String time) {
        mTime.setText(time);
    }

    private void setTimerActive (boolean active) {
        // Active timers tint the clock with the app colour and show at full opacity, while
        // inactive ones are white and dimmed to 0.3.
        mClockImage.setColorFilter(active ? getResources().getColor(R.color.pelvetor) : Color.WHITE);
        mTimerLayout.setAlpha(active ? 1.0f : ALPHA_DISABLED);
    }

    protected void getViews(RelativeLayout v) {
        mTitleView      = v.findViewById(R.id.title);
        mTimerLayout    = v.findViewById(R.id.timer_layout);
        mClockImage     = v.findViewById(R.id.image_clock);
        mTime           = v.findViewById(R.id.time);
        mDeleteButton   = v.findViewById(R.id.scene_delete);
        mSettingsImage  = v.findViewById(R.id.image_settings);
    }
}
