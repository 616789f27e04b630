/*
 * Updates the card's battery text and icon from battery-changed broadcasts. The level extra is
 * written as percent text and mapped to one of thirteen icons by descending thresholds.
 */
package com.brasadex.android.edge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasadex.android.edge.pro.R;

class BatteryReceiver extends BroadcastReceiver {

    final EdgeService service;

    BatteryReceiver(EdgeService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

            // A missing level extra yields 0, which falls through to the ic_batt_0 icon.
            int level = intent.getIntExtra("level", 0);

            // The text is the level with a percent sign appended, so 57 becomes "57%".
            service.batteryText.setText(String.valueOf(level)+"%");

            // The ranges are contiguous and cover every int, so exactly one branch runs: 98 and
            // up, then steps at 95 and 90, then every ten down to 20, then 15 and 5, and anything
            // below 5, negatives included. For example, 96 picks ic_batt_95 and 14 picks
            // ic_batt_5.
            if (level>=98) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_100));
            } else if (level<98 && level>=95) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_95));
            } else if (level<95 && level>=90) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_90));
            } else if (level<90 && level>=80) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_80));
            } else if (level<80 && level>=70) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_70));
            } else if (level<70 && level>=60) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_60));
            } else if (level<60 && level>=50) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_50));
            } else if (level<50 && level>=40) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_40));
            } else if (level<40 && level>=30) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_30));
            } else if (level<30 && level>=20) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_20));
            } else if (level<20 && level>=15) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_15));
            } else if (level<15 && level>=5) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_5));
            } else if (level<5) {
                service.batteryIcon.setImageDrawable(service.getResources().getDrawable(R.drawable.ic_batt_0));
            }

        }

    }

}
