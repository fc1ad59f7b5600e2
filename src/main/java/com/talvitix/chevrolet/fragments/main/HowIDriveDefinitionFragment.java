/*
 * Lets the user choose which driving alerts are on for the default car, set a speed threshold, and
 * send the choices to the server. onCreateView binds the back and save buttons, the speed seek bar
 * and eleven switches, then calls updateData. updateData reads the cached init data, stores the
 * default car in the car field and copies its saved values onto the controls. Dragging the seek
 * bar recolors the speed label through updateSpeedColor. Save calls updateServer, which sends
 * every control's current state with the car's id, so updateData must have run first.
 */
package com.talvitix.chevrolet.fragments.main;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;

public class HowIDriveDefinitionFragment extends BaseFragment {

    RelativeLayout mBackRelativeLayout,
            saveButton;
    TextView mSpeedLimitTextView,
            mKmhTextView;
    SeekBar mSpeedSeekBar;
    SwitchCompat speedExceptionSwitch,
            startEngineSwitchCompat,
            startDriveSwitchCompat,
            aggressiveBypassSwitchCompat,
            aggressiveBrakeSwitchCompat,
            aggressiveKikarSwitchCompat,
            highSpeedSlowSwitchCompat,
            aggressiveLaneSwitchCompat,
            mobileyeSafeDistanceSwitchCompat,
            mobileyeAccidentSwitchCompat,
            mobileyeLaneSwitchCompat;

    /**
     * Default car set by updateData; updateServer reads its Id, so it is null until onCreateView
     * has run.
     */
    CarDetail car;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.how_i_drive_definition, container, false);

        mBackRelativeLayout = findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen without sending anything, so unsaved switch changes are
                // dropped.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                updateServer();
            }
        });

        mSpeedLimitTextView = findViewById(R.id.speedLimitTextView);
        mKmhTextView = findViewById(R.id.kmhTextView);
        mSpeedSeekBar = findViewById(R.id.speedSeekBar);

        // Eleven stops, one for each 20-unit band from 0 to 220. The same RGB values are repeated
        // in updateSpeedColor, so changing a color means editing both places.
        final int[] colors = {
                0xFFBBD341, //  0 - 20
                0xFFC8D233, // 20 - 40
                0xFFD2D128, // 40 - 60
                0xFFDCD01E, // 60 - 80
                0xFFE5CF15, // 80 - 100
                0xFFEBCF0F, // 100 - 120
                0xFFEAA819, // 120 - 140
                0xFFE97F24, // 140 - 160
                0xFFE95A2E, // 160 - 180
                0xFFE83638, // 180 - 200
                0xFFE81341, // 200 - 220
        };

        // With null positions, LinearGradient spaces the eleven colors evenly from x 0 to 1000, so
        // each of the ten steps spans 100 pixels. CLAMP extends the end colors past that span. The
        // stops follow pixel position, not progress value.
        Shader gradient = new LinearGradient(
                0, 0, 1000, 0, colors,
                null, Shader.TileMode.CLAMP
        );
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(gradient);
        // The rectangle carrying the shader replaces the default progress track, so the whole
        // track shows the gradient.
        mSpeedSeekBar.setProgressDrawable(shape);

        mSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // setProgress in updateData also fires this listener, but with fromUser false.
                // That is why updateData calls updateSpeedColor itself after setting the progress.
                if(fromUser)
                {
                    updateSpeedColor(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        speedExceptionSwitch = findViewById(R.id.speedExceptionSwitch);
        startEngineSwitchCompat = findViewById(R.id.startEngineSwitchCompat);
        startDriveSwitchCompat = findViewById(R.id.startDriveSwitchCompat);
        aggressiveBypassSwitchCompat = findViewById(R.id.aggressiveBypassSwitchCompat);
        aggressiveBrakeSwitchCompat = findViewById(R.id.aggressiveBrakeSwitchCompat);
        aggressiveKikarSwitchCompat = findViewById(R.id.aggressiveKikarSwitchCompat);
        highSpeedSlowSwitchCompat = findViewById(R.id.highSpeedSlowSwitchCompat);
        aggressiveLaneSwitchCompat = findViewById(R.id.aggressiveLaneSwitchCompat);
        mobileyeSafeDistanceSwitchCompat = findViewById(R.id.mobileyeSafeDistanceSwitchCompat);
        mobileyeAccidentSwitchCompat = findViewById(R.id.mobileyeAccidentSwitchCompat);
        mobileyeLaneSwitchCompat = findViewById(R.id.mobileyeLaneSwitchCompat);

        // Runs after every view is bound, because it writes to all of them.
        updateData();

        return rootView;
    }

    private void updateServer()
    {
        // The loading dialog stays up until the callback calls hideDialog.
        displayDialog(R.string.loading);

        // The arguments are positional: the car id, the speed switch, the threshold, then the ten
        // switches. Their order must match the ServerManager parameter list. Integer.parseInt
        // throws NumberFormatException before any request if car.Id is not a decimal integer. The
        // progress is cast to short, which holds any value up to 32767.
        ServerManager.getInstance().updateIturanDefinition(
                Integer.parseInt(car.Id),
                speedExceptionSwitch.isChecked(),
                (short)mSpeedSeekBar.getProgress(),
                startEngineSwitchCompat.isChecked(),
                startDriveSwitchCompat.isChecked(),
                aggressiveBypassSwitchCompat.isChecked(),
                aggressiveBrakeSwitchCompat.isChecked(),
                aggressiveKikarSwitchCompat.isChecked(),
                highSpeedSlowSwitchCompat.isChecked(),
                aggressiveLaneSwitchCompat.isChecked(),
                mobileyeSafeDistanceSwitchCompat.isChecked(),
                mobileyeAccidentSwitchCompat.isChecked(),
                mobileyeLaneSwitchCompat.isChecked(),
                new HttpCallback()
                {
                    @Override
                    public void callback(int rc, String msg, String data)
                    {
                        hideDialog();

                        // On success the user sees a toast, the side menu is refreshed and the
                        // screen is closed. Any other code shows a fixed error message and keeps
                        // the screen open with the edits in place, so the user can press save
                        // again.
                        if(rc == Constants.ServerCodes.SUCCESS)
                        {
                            Toast.makeText(getActivity(), R.string.alert_definitions_saved, Toast.LENGTH_LONG).show();
                            UpdateSideMenu();

                            getActivity().onBackPressed();
                        }
                        else
                        {
                            displayErrorDialog("מצטערים, ארעה תקלה בשמירה. נא לנסות שוב מאוחר יותר");
                        }
                    }
        });
    }

    private void updateData()
    {
        // Takes the default car from the init data cached under "initData". HowIDriveFragment
        // instead looks up the car by the stored default_car_id.
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        car = initResponse.getDefaultCar();

        mSpeedLimitTextView.setText(Integer.toString(car.ituranAlertSpeedVal));
        // The same stored value feeds both the label and the seek bar. SeekBar clamps the progress
        // to its range, so the label can show a number the bar cannot reach.
        mSpeedSeekBar.setProgress(car.ituranAlertSpeedVal);
        updateSpeedColor(car.ituranAlertSpeedVal);

        speedExceptionSwitch.setChecked(car.ituranAlertSpeed);
        startEngineSwitchCompat.setChecked(car.ituranAlertIgnition);
        startDriveSwitchCompat.setChecked(car.ituranAlertMoving);
        aggressiveBypassSwitchCompat.setChecked(car.ituranAlertPass);
        aggressiveBrakeSwitchCompat.setChecked(car.ituranAlertBrake);
        aggressiveKikarSwitchCompat.setChecked(car.ituranAlertRound);
        highSpeedSlowSwitchCompat.setChecked(car.ituranAlertBumps);
        aggressiveLaneSwitchCompat.setChecked(car.ituranAlertLaneAggressive);

        mobileyeSafeDistanceSwitchCompat.setChecked(car.ituranAlertDistance);
        mobileyeAccidentSwitchCompat.setChecked(car.ituranAlertAccident);
        mobileyeLaneSwitchCompat.setChecked(car.ituranAlertLane);
    }

    /**
     * Picks one of eleven colors by 20-unit bands. The lower bound is inclusive and the upper
     * exclusive, except the last band, which includes 220. For example, 130 falls in 120–140 and
     * gives 0xEA, 0xA8, 0x19. A value below 0 or above 220 matches no branch and keeps r, g and b
     * at 0, which gives opaque black.
     */
    private void updateSpeedColor(int speed)
    {
        int r = 0x0;
        int g = 0x0;
        int b = 0x0;

        if(speed >= 0 && speed < 20) {
            r = 0xBB;
            g = 0xD3;
            b = 0x41;
        }
        else if(speed >= 20 && speed < 40) {
            r = 0xC8;
            g = 0xD2;
            b = 0x33;
        }
        else if(speed >= 40 && speed < 60) {
            r = 0xD2;
            g = 0xD1;
            b = 0x28;
        }
        else if(speed >= 60 && speed < 80) {
            r = 0xDC;
            g = 0xD0;
            b = 0x1E;
        }
        else if(speed >= 80 && speed < 100) {
            r = 0xE5;
            g = 0xCF;
            b = 0x15;
        }
        else if(speed >= 100 && speed < 120) {
            r = 0xEB;
            g = 0xCF;
            b = 0x0F;
        }
        else if(speed >= 120 && speed < 140) {
            r = 0xEA;
            g = 0xA8;
            b = 0x19;
        }
        else if(speed >= 140 && speed < 160) {
            r = 0xE9;
            g = 0x7F;
            b = 0x24;
        }
        else if(speed >= 160 && speed < 180) {
            r = 0xE9;
            g = 0x5A;
            b = 0x2E;
        }
        else if(speed >= 180 && speed < 200) {
            r = 0xE8;
            g = 0x36;
            b = 0x38;
        }
        else if(speed >= 200 && speed <= 220) {
            r = 0xE8;
            g = 0x13;
            b = 0x41;
        }

        // Also rewrites the number, so the label follows the bar while dragging. The number and
        // its unit label always get the same color.
        mSpeedLimitTextView.setText(Integer.toString(speed));
        mSpeedLimitTextView.setTextColor(Color.argb(0xFF, r, g, b));
        mKmhTextView.setTextColor(Color.argb(0xFF, r, g, b));
    }
    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public boolean back()
    {
        return false;
    }
}
