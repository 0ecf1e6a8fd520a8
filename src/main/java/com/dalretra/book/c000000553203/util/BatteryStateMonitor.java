/*
 * Shows the device battery level as an image in one ImageView by listening for battery-changed
 * broadcasts. The constructor only builds the filter and receiver; nothing is received until
 * monitor() registers it, and releaseMonitor() must follow to unregister it. On each broadcast the
 * receiver turns the raw level and scale into a percentage, then picks a charging or discharging
 * drawable from that percentage and the status. The image is left as it was when the battery is
 * overheated, the status is unknown or there is no percentage band to change.
 */
package com.dalretra.book.c000000553203.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.ImageView;

import com.dalretra.book.c000000553203.R;

/**
 * battery
 * 
 */
public class BatteryStateMonitor {

	private Context context;
	/**
	 * Built once in the constructor so that the same instance is passed to both registerReceiver
	 * and unregisterReceiver, which matches receivers by identity.
	 */
	private BroadcastReceiver batteryLevelRcvr;
	private IntentFilter batteryLevelFilter;
	private ImageView ivBattery;

	public BatteryStateMonitor(final Context context, ImageView ivBattery) {
		this.context = context;
		this.ivBattery = ivBattery;
		this.batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		this.batteryLevelRcvr = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				StringBuilder sb = new StringBuilder();

				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int status = intent.getIntExtra("status", -1);
				int health = intent.getIntExtra("health", -1);
				int level = -1; // percentage, or -1 for unknown
				// Both extras must be valid; a negative level or a zero or negative scale leaves
				// level at -1 and avoids dividing by zero.
				if (rawlevel >= 0 && scale > 0) {
					// Integer division truncates, for example raw 45 of scale 50 gives 90, while
					// 199 of 200 gives 99, so the top images need exactly 100.
					level = (rawlevel * 100) / scale;
				}

				// judgement battery level; nothing is shown while overheated
				if (BatteryManager.BATTERY_HEALTH_OVERHEAT != health) {
					switch (status) {
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						sb.append("no battery.");
						break;
					case BatteryManager.BATTERY_STATUS_CHARGING:
						// Bands are tested from the top down and the first match wins: level 85
						// gives anim4, and an unknown level of -1 falls through to anim0.
						if (100 == level) {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_charge_anim5);
						} else if (70 <= level) {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_charge_anim4);
						} else if (50 <= level) {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_charge_anim3);
						} else if (30 <= level) {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_charge_anim2);
						} else if (10 <= level) {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_charge_anim1);
						} else {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_charge_anim0);
						}
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						// A level of -1 matches neither of the first two tests and goes to the
						// last branch.
						if (0 == level) {
							sb.append(" needs charging right away.");
						} else if (0 < level && level <= 33) {
							sb.append(" is about ready to be recharged, battery level is low"
									+ "[" + level + "]");
						} else {
							sb.append("'s battery level is" + "[" + level + "]");
						}

						if (100 == level) {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_100);
						} else if (70 <= level) {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_80);
						} else if (50 <= level) {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_60);
						} else if (30 <= level) {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_40);
						} else if (10 <= level) {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_20);
						} else if (5 <= level) {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_10);
						} else {
							BatteryStateMonitor.this.ivBattery
									.setImageResource(R.drawable.stat_sys_battery_0);
						}
						break;
					// A full battery shows the 100 image whatever the computed level.
					case BatteryManager.BATTERY_STATUS_FULL:
						BatteryStateMonitor.this.ivBattery
								.setImageResource(R.drawable.stat_sys_battery_100);
						break;
					}
				}

			}

		};

	}

	/**
	 * The battery-changed broadcast is sticky, so registering delivers the current state at once,
	 * not only on the next change.
	 */
	public void monitor() {
		this.context.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
	}

	/**
	 * Android throws IllegalArgumentException when the receiver is not registered, so this must
	 * come after monitor() and only once for each registration.
	 */
	public void releaseMonitor() {
		this.context.unregisterReceiver(batteryLevelRcvr);
	}

}
