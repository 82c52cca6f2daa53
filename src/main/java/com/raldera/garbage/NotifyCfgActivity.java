/*
 * Lets the user configure reminders through one master switch, a reminder time and one switch per
 * collection category, all stored in ZoAppPreferences. onCreate reads every stored value and
 * builds the controls from it. Each change is written back at once: the shared switch listener
 * writes each switch, and the time-picker callback writes the time. Preference keys must be
 * spelled the same in onCreate and in the listener, because both sides read and write the same
 * entries. Turning the master switch on or off also sets or cancels the alarm through
 * ZoAlarmReceiver.
 */
package com.raldera.garbage;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

public class NotifyCfgActivity extends AppCompatActivity {
    /**
     * One listener instance is attached to the hour field, and it only forwards clicks to
     * EditHourClicked.
     */
    private View.OnClickListener EditHourOnClickListener =  new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            EditHourClicked();
        }
    };

    /**
     * Kept as a field so the time-picker callback in EditHourClicked can rewrite the shown time
     * after the dialog closes.
     */
    private EditText txtHour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findViewById call below, or those lookups find no views.
        setContentView(R.layout.activity_notify_cfg);

        // prefs
        Boolean mNotifyEnabled = ZoAppPreferences.getBool("usr_notify_enabled", NotifyCfgActivity.this);
        // Every Boolean read here is unboxed later by setChecked and setEnabled. The keys must
        // match the ones the listener writes, or the switches would show values that are never
        // updated.
        Boolean mNotifyVetro = ZoAppPreferences.getBool("usr_notify_vetro", NotifyCfgActivity.this);
        Boolean mNotifyOrganico = ZoAppPreferences.getBool("usr_notify_organico", NotifyCfgActivity.this);
        Boolean mNotifyCarta = ZoAppPreferences.getBool("usr_notify_carta", NotifyCfgActivity.this);
        Boolean mNotifyPlastica = ZoAppPreferences.getBool("usr_notify_plastica", NotifyCfgActivity.this);
        Boolean mNotifyIndiff = ZoAppPreferences.getBool("usr_notify_indifferenziato", NotifyCfgActivity.this);
        Boolean mNotifyEco = ZoAppPreferences.getBool("usr_notify_sat_eco", NotifyCfgActivity.this);


        // window
         final ActionBar actionBar = getSupportActionBar();
         // Assumes the activity theme supplies an action bar; otherwise getSupportActionBar
         // returns null and these calls throw.
         actionBar.setDisplayHomeAsUpEnabled(true);
         actionBar.setElevation(getResources().getDimension(R.dimen.action_bar_elevation));
         actionBar.setTitle(R.string.notify_act_title);

        // controls
        SwitchCompat tg = (SwitchCompat)findViewById(R.id.sw_notify_enabled);
        // The check state is set before the listener is attached. Otherwise restoring the stored
        // value would trigger onCheckedChanged, rewrite the preference and set or cancel the alarm
        // on every screen open.
        tg.setChecked(mNotifyEnabled);
        tg.setOnCheckedChangeListener(new mSwitchOnCheckedChangeListener());

        // time picker
        txtHour = (EditText)findViewById(R.id.editText_notify_hour);
        // Hour and minute are passed as the two format arguments of notify_time. EditHourClicked
        // and its callback use the same format, so the text looks the same however it was set.
        int h = ZoAppPreferences.getInteger("usr_notify_hour", NotifyCfgActivity.this);
        int m = ZoAppPreferences.getInteger("usr_notify_minute", NotifyCfgActivity.this);

        txtHour.setText( getResources().getString(R.string.notify_time, h, m));
        // The time field is editable only while the master switch is off. Turning the master
        // switch on afterwards goes through EnableMainAlarm, which reads the state again and sets
        // the alarm.
        txtHour.setEnabled(!mNotifyEnabled);
        txtHour.setOnClickListener(EditHourOnClickListener);

        // vetro
        SwitchCompat swVetro = (SwitchCompat)findViewById(R.id.sw_notify_vetro);
        // Each category block below follows the same pattern. The switch shows the stored value
        // and is enabled only while the master switch is on. Its label fills
        // notify_switch_trash_format with a shared text and the category's short name. Its image
        // is visible only while the switch is checked.
        swVetro.setChecked(mNotifyVetro);
        swVetro.setOnCheckedChangeListener(new mSwitchOnCheckedChangeListener());
        swVetro.setEnabled(mNotifyEnabled);
        swVetro.setText(
                getResources().getString(
                R.string.notify_switch_trash_format,
                getResources().getString(R.string.notify_switch_trash_text),
                getResources().getString( R.string.trash_vetro_name_short)));
        ImageView imgVetro = (ImageView)findViewById(R.id.notify_vetro_image);
        // INVISIBLE rather than GONE keeps the image's space in the layout, so the rows do not
        // shift when a category is toggled.
        if (mNotifyVetro)
            imgVetro.setVisibility(View.VISIBLE);
        else
            imgVetro.setVisibility(View.INVISIBLE);

        // organico
        SwitchCompat swOrga = (SwitchCompat)findViewById(R.id.sw_notify_organico);
        swOrga.setChecked(mNotifyOrganico);
        swOrga.setOnCheckedChangeListener(new mSwitchOnCheckedChangeListener());
        swOrga.setEnabled(mNotifyEnabled);
        swOrga.setText(
                getResources().getString(
                        R.string.notify_switch_trash_format,
                        getResources().getString(R.string.notify_switch_trash_text),
                        getResources().getString(R.string.trash_organico_name_short)));
        ImageView imgOrga = (ImageView)findViewById(R.id.notify_organico_image);
        if (mNotifyOrganico)
            imgOrga.setVisibility(View.VISIBLE);
        else
            imgOrga.setVisibility(View.INVISIBLE);

        // carta
        SwitchCompat swCarta = (SwitchCompat)findViewById(R.id.sw_notify_carta);
        swCarta.setChecked(mNotifyCarta);
        swCarta.setOnCheckedChangeListener(new mSwitchOnCheckedChangeListener());
        swCarta.setEnabled(mNotifyEnabled);
        swCarta.setText(
                getResources().getString(
                        R.string.notify_switch_trash_format,
                        getResources().getString(R.string.notify_switch_trash_text),
                        getResources().getString(R.string.trash_carta_name_short)));
        ImageView imgCarta = (ImageView)findViewById(R.id.notify_carta_image);
        if (mNotifyCarta)
            imgCarta.setVisibility(View.VISIBLE);
        else
            imgCarta.setVisibility(View.INVISIBLE);

        // plastica
        SwitchCompat swPlastica = (SwitchCompat)findViewById(R.id.sw_notify_plastica);
        swPlastica.setChecked(mNotifyPlastica);
        swPlastica.setOnCheckedChangeListener(new mSwitchOnCheckedChangeListener());
        swPlastica.setEnabled(mNotifyEnabled);
        swPlastica.setText(
                getResources().getString(
                        R.string.notify_switch_trash_format,
                        getResources().getString(R.string.notify_switch_trash_text),
                        getResources().getString(R.string.trash_plastica_name_short)));
        ImageView imgPlastica = (ImageView)findViewById(R.id.notify_plastica_image);
        if (mNotifyPlastica)
            imgPlastica.setVisibility(View.VISIBLE);
        else
            imgPlastica.setVisibility(View.INVISIBLE);

        // indiff
        SwitchCompat swIndiff = (SwitchCompat)findViewById(R.id.sw_notify_indifferenziato);
        swIndiff.setChecked(mNotifyIndiff);
        swIndiff.setOnCheckedChangeListener(new mSwitchOnCheckedChangeListener());
        swIndiff.setEnabled(mNotifyEnabled);
        swIndiff.setText(
                getResources().getString(
                        R.string.notify_switch_trash_format,
                        getResources().getString(R.string.notify_switch_trash_text),
                        getResources().getString(R.string.trash_indifferenziato_short)));
        ImageView imgIndiff = (ImageView)findViewById(R.id.notify_indifferenziato_image);
        if (mNotifyIndiff)
            imgIndiff.setVisibility(View.VISIBLE);
        else
            imgIndiff.setVisibility(View.INVISIBLE);

        // eco
        SwitchCompat swEco = (SwitchCompat)findViewById(R.id.sw_notify_sateco);
        // This switch's preference key is "usr_notify_sat_eco", while its view ids use "sateco";
        // the listener uses the same pair.
        swEco.setChecked(mNotifyEco);
        swEco.setOnCheckedChangeListener(new mSwitchOnCheckedChangeListener());
        swEco.setEnabled(mNotifyEnabled);
        swEco.setText(
                getResources().getString(
                        R.string.notify_switch_trash_format,
                        getResources().getString(R.string.notify_switch_trash_text),
                        getResources().getString(R.string.trash_saturday_eco_notify)));
        ImageView imgEco = (ImageView)findViewById(R.id.notify_sateco_image);
        if (mNotifyEco)
            imgEco.setVisibility(View.VISIBLE);
        else
            imgEco.setVisibility(View.INVISIBLE);
    }


    /**
     * Opens a 24-hour time picker that starts at the stored time and not at the text shown in the
     * field. Cancelling the dialog changes nothing; only onTimeSet writes.
     */
    private void EditHourClicked(){
        int h = ZoAppPreferences.getInteger("usr_notify_hour", NotifyCfgActivity.this);
        int m = ZoAppPreferences.getInteger("usr_notify_minute", NotifyCfgActivity.this);

        new TimePickerDialog(NotifyCfgActivity.this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int newHour,int newMinute) {
                // The field text is updated first, and then both values are stored separately. The
                // alarm is not rescheduled here, so a new time reaches it only through a later
                // EnableMainAlarm call.
                txtHour.setText( getResources().getString(R.string.notify_time, newHour, newMinute));

                ZoAppPreferences.setInteger("usr_notify_hour", newHour, NotifyCfgActivity.this );
                ZoAppPreferences.setInteger("usr_notify_minute", newMinute, NotifyCfgActivity.this );
            }
        }, h, m, true).show();
    }


    /**
     * Stateless, so onCreate can give each switch its own new instance. It tells the switches
     * apart only by view id, and every case writes the preference before it touches any view.
     */
    class mSwitchOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ImageView imgView;

            switch (buttonView.getId()) {
                case R.id.sw_notify_enabled:
                    // The preference must be written before the two calls below, because both read
                    // "usr_notify_enabled" back from preferences instead of using isChecked.
                    // Calling them first would apply the previous state.
                    ZoAppPreferences.setBool("usr_notify_enabled", isChecked, NotifyCfgActivity.this);

                    EnableFineControls();
                    EnableMainAlarm();
                    break;
                case R.id.sw_notify_vetro:
                    ZoAppPreferences.setBool("usr_notify_vetro", isChecked, NotifyCfgActivity.this);

                    // The image is looked up again on each change instead of being held in a
                    // field; the id pairs must match those used in onCreate.
                    imgView = (ImageView)findViewById(R.id.notify_vetro_image);
                    if (isChecked)
                        imgView.setVisibility(View.VISIBLE);
                    else
                        imgView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.sw_notify_organico:
                    ZoAppPreferences.setBool("usr_notify_organico", isChecked, NotifyCfgActivity.this);

                    imgView = (ImageView)findViewById(R.id.notify_organico_image);
                    if (isChecked)
                        imgView.setVisibility(View.VISIBLE);
                    else
                        imgView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.sw_notify_plastica:
                    ZoAppPreferences.setBool("usr_notify_plastica", isChecked, NotifyCfgActivity.this);

                    imgView = (ImageView)findViewById(R.id.notify_plastica_image);
                    if (isChecked)
                        imgView.setVisibility(View.VISIBLE);
                    else
                        imgView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.sw_notify_carta:
                    ZoAppPreferences.setBool("usr_notify_carta", isChecked, NotifyCfgActivity.this);

                    imgView = (ImageView)findViewById(R.id.notify_carta_image);
                    if (isChecked)
                        imgView.setVisibility(View.VISIBLE);
                    else
                        imgView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.sw_notify_indifferenziato:
                    ZoAppPreferences.setBool("usr_notify_indifferenziato", isChecked, NotifyCfgActivity.this);

                    imgView = (ImageView)findViewById(R.id.notify_indifferenziato_image);
                    if (isChecked)
                        imgView.setVisibility(View.VISIBLE);
                    else
                        imgView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.sw_notify_sateco:
                    ZoAppPreferences.setBool("usr_notify_sat_eco", isChecked, NotifyCfgActivity.this);

                    imgView = (ImageView)findViewById(R.id.notify_sateco_image);
                    if (isChecked)
                        imgView.setVisibility(View.VISIBLE);
                    else
                        imgView.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        /**
         * Applies the same enabled rules as onCreate, using the state just saved: category
         * switches are enabled only when the master switch is on, and the time field only when it
         * is off.
         */
        private void EnableFineControls(){
            Boolean notifyEnabled = ZoAppPreferences.getBool("usr_notify_enabled", NotifyCfgActivity.this);

            // This local shadows the txtHour field but resolves to the same view.
            EditText txtHour = (EditText)findViewById(R.id.editText_notify_hour);
            txtHour.setEnabled(!notifyEnabled);
            SwitchCompat sw = (SwitchCompat)findViewById(R.id.sw_notify_vetro);
            sw.setEnabled(notifyEnabled);
            sw = (SwitchCompat)findViewById(R.id.sw_notify_organico);
            sw.setEnabled(notifyEnabled);
            sw = (SwitchCompat)findViewById(R.id.sw_notify_carta);
            sw.setEnabled(notifyEnabled);
            sw = (SwitchCompat)findViewById(R.id.sw_notify_plastica);
            sw.setEnabled(notifyEnabled);
            sw = (SwitchCompat)findViewById(R.id.sw_notify_indifferenziato);
            sw.setEnabled(notifyEnabled);
            sw = (SwitchCompat)findViewById(R.id.sw_notify_sateco);
            sw.setEnabled(notifyEnabled);
        }

        /**
         * Each call makes a new ZoAlarmReceiver and, going by the saved master state, either sets
         * or cancels the alarm with the base context.
         */
        private void EnableMainAlarm(){
            Boolean notifyEnabled = ZoAppPreferences.getBool("usr_notify_enabled", NotifyCfgActivity.this);
            ZoAlarmReceiver ar = new ZoAlarmReceiver();

            if (notifyEnabled)
                ar.setAlarm( getBaseContext() );
            else
                ar.cancelAlarm( getBaseContext() );
        }
    }
}
