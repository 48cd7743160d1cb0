/*
 * Tests that a database file left by an older schema version is upgraded when the app starts.
 * oldDatabase writes the file with one old table and that version number;
 * startAndCheckStoredPasswords then launches the app and reads the password column directly. The
 * test passes when the stored values are no longer the plain passwords while DeviceInfo still
 * returns them. The version 1 test also checks how the old rows' fields map onto today's device
 * fields.
 */
package com.elvoro.stealthmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoro.stealthmobile.TestApp;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

	@After
	public void tearDown() {
		TestApp.finish();
	}

	/** Writes an old app's database file, as the older version left it. */
	private SQLiteDatabase oldDatabase(int version, String table) {
		GlobalApplication app = GlobalApplication.getInstance();
		// The databases folder may not exist before the app first opens its database, so it is
		// created here.
		app.getDatabasePath("database.hik").getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("database.hik"), null);
		db.execSQL(table);
		// setVersion writes SQLite's user_version, which marks the file as the given older
		// version.
		db.setVersion(version);
		return db;
	}

	/** The devices the started app holds, and the passwords its database keeps. */
	private ArrayList<DeviceInfo> startAndCheckStoredPasswords(String... plain) {
		// Launching the app opens its database file, which runs the upgrade before the raw reads
		// below.
		TestApp.launch();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				GlobalApplication.getInstance().getDatabasePath("database.hik").getPath(), null, 0);
		// Ordered by id so rows come back in insertion order, matching the order of the plain
		// passwords passed in.
		Cursor c = db.rawQuery("select chDeviceLoginPwd from deviceinfo order by nDeviceID", null);
		assertEquals(plain.length, c.getCount());
		for (String p : plain) {
			c.moveToNext();
			assertNotNull(c.getString(0));
			// The stored value must exist but must not be the plain password.
			assertNotEquals(p, c.getString(0));
		}
		c.close();
		db.close();
		// The list comes from the manager, so the passwords read from it are the decoded ones.
		return GlobalAppManager.getInstance().getDeviceList();
	}

	@Test
	public void version1DevicesAreKeptWithEncryptedPasswords() {
		SQLiteDatabase db = oldDatabase(1, "create table deviceinfo (nDeviceID INTEGER primary key autoincrement, "
				+ "chDeviceName text, chDeviceSerialNo text, nRegMode INTEGER, chDeviceAddr text, nDevicePort INTEGER, "
				+ "chDeviceLoginName text, chDeviceLoginPwd text, nChannelNum INTEGER, nDomainID INTEGER, "
				+ "nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text, chReserve2 text)");
		// First row: reg mode 0 with an address and port; it comes back as reg mode 1 with the
		// same address.
		db.execSQL("insert into deviceinfo (chDeviceName, nRegMode, chDeviceAddr, nDevicePort, chDeviceLoginName, "
				+ "chDeviceLoginPwd, nChannelNum, chReserve1) values (?, 0, '10.0.0.7', 8000, 'admin', '12345', 4, '')",
				new Object[] {"shop"});
		// Second row: reg mode 2 with no address; it comes back as reg mode 0, with chReserve1 as
		// the DDNS address, the name as the DDNS marker and the port as the DDNS port.
		db.execSQL("insert into deviceinfo (chDeviceName, nRegMode, chDeviceAddr, nDevicePort, chDeviceLoginName, "
				+ "chDeviceLoginPwd, nChannelNum, chReserve1) values ('home', 2, '', 80, 'user', 'pa55', 8, 'www.hiddns.com')");
		db.close();

		ArrayList<DeviceInfo> devices = startAndCheckStoredPasswords("12345", "pa55");
		assertEquals(2, devices.size());
		DeviceInfo shop = devices.get(0), home = devices.get(1);
		assertEquals("shop 1 10.0.0.7:8000 admin/12345", shop.getName() + " " + shop.getRegMode() + " "
				+ shop.getAddress() + ":" + shop.getPort() + " " + shop.getUserName() + "/" + shop.getPassword());
		assertEquals("home 0 www.hiddns.com/home:80 user/pa55", home.getName() + " " + home.getRegMode() + " "
				+ home.getDDNSAddress() + "/" + home.getDDNSMarker() + ":" + home.getDDNSPort() + " "
				+ home.getUserName() + "/" + home.getPassword());
	}

	@Test
	public void version2DevicesGetTheirPasswordsEncrypted() {
		SQLiteDatabase db = oldDatabase(2, "CREATE TABLE deviceinfo (nDeviceID INTEGER primary key autoincrement, "
				+ "chDeviceName text not null, chDeviceSerialNo text, nDeviceType INTEGER, nRegMode INTEGER, "
				+ "chDeviceAddr text, nDevicePort INTEGER, chDeviceLoginName text, chDeviceLoginPwd text, "
				+ "nChannelNum INTEGER, nStartChan INTEGER, nIPChannelNum INTEGER, nStartIPChan INTEGER, "
				+ "nZeroChannelNum INTEGER, nStartZeroChannelNo INTEGER, chDDNSAddress text, "
				+ "chDDNSMarker text not null, nDDNSPort INTEGER, nAlarmRcvFlag INTEGER, nMsgPushFlag INTEGER, "
				+ "nDomainID INTEGER, nReserve1 INTEGER, nReserve2 INTEGER, nReserve3 INTEGER, chReserve1 text, "
				+ "chReserve2 text, chReserve3 text)");
		// The non-ASCII password checks that encryption and decryption keep characters beyond
		// ASCII.
		db.execSQL("insert into deviceinfo (chDeviceName, nRegMode, chDeviceAddr, nDevicePort, chDeviceLoginName, "
				+ "chDeviceLoginPwd, nChannelNum, chDDNSAddress, chDDNSMarker, nDDNSPort) "
				+ "values ('shop', 1, '10.0.0.7', 8000, 'admin', 'Pässword', 4, '', '', 80)");
		db.close();
		// The other tables are added after the device table's file is closed, so the file matches
		// a full version 2 database.
		oldTablesOfVersion2();

		ArrayList<DeviceInfo> devices = startAndCheckStoredPasswords("Pässword");
		assertEquals(1, devices.size());
		assertEquals("shop 10.0.0.7 Pässword", devices.get(0).getName() + " " + devices.get(0).getAddress()
				+ " " + devices.get(0).getPassword());
	}

	/** Version 2 had the other tables of today too. */
	private void oldTablesOfVersion2() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				GlobalApplication.getInstance().getDatabasePath("database.hik").getPath(), null, 0);
		// Column lists as version 2 had them; these tables hold no rows.
		db.execSQL("CREATE TABLE channelinfo (nDeviceID INTEGER, nChannelNo INTEGER, chChannelName text, "
				+ "nChannelType INTEGER, nEnable INTEGER, nUpdateName INTEGER, nReserve1 INTEGER, nReserve2 INTEGER, "
				+ "chReserve1 text, chReserve2 text)");
		db.execSQL("CREATE TABLE favoriteinfo (nFavoriteID INTEGER primary key autoincrement, chFavoriteName text, "
				+ "nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text, chReserve2 text)");
		db.execSQL("CREATE TABLE favoriteiteminfo (nFavoriteID INTEGER, nDeviceID INTEGER, nChannelType INTEGER, "
				+ "nChannelNo INTEGER, nStreamType INTEGER, nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text, "
				+ "chReserve2 text)");
		db.execSQL("CREATE TABLE selectedchannel (nSelectedID INTEGER primary key autoincrement, nDeviceID INTEGER, "
				+ "nChannelType INTEGER, nChannelNo INTEGER, nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text, "
				+ "chReserve2 text)");
		db.close();
	}
}
