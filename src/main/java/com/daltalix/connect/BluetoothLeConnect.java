/*
 * Runs a Bluetooth Low Energy GATT link that forwards notification data to the decoder. initialize
 * must run first, since connect fails while the adapter is null; startConnect then starts the
 * decoder and calls connect, which drops any earlier GATT and opens a new one. The callback reacts
 * in sequence: on connection it raises priority, marks the state connected and schedules service
 * discovery; discovery finds the fff0 service, keeps its write characteristic and enables
 * notifications on fff1; a successful descriptor write sends 10 and 2 and sets isReading, after
 * which fff1 notifications go to the decoder. Losing a live link sends -2, other failures -1.
 */
package com.daltalix.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.daltalix.audiodecoder.ZJDecoder;
import com.daltalix.bytes.ByteHelper;
import com.daltalix.help.L;

import java.io.File;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothLeConnect extends BaseConnect {

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	private BluetoothGatt mBluetoothGatt;
	BluetoothDevice mBtDevice;
	private static final String TAG = "Nolan_DATA";
	private boolean isReading = false ;
	private File mp3File = null;
	private String filePath = null ;
	/**
	 * Set during service discovery; writeData needs it.
	 */
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private BluetoothGattCharacteristic mDeviceWriteCharacteristic;
	/**
	 * Only filled by onReadRemoteRssi; null until the first callback.
	 */
	private Integer lastRssi ;

	/**
	 * Decides between -2 (link was connected) and -1 (never got there) when the link drops.
	 */
	private int mConnectionState = STATE_DISCONNECTED;

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	private static final UUID SERVICE_UUID = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

	// 新增oad服务
	private static final UUID UUID_DEVICE_SERVICE = UUID
			.fromString("0000fee7-0000-1000-8000-00805f9b34fb");

	private static final UUID NOTIFICATION_UUID = UUID
			.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE_UUID = UUID
			.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

	// 上报控制特征
	private static final UUID UUID_DEVICE_WRITE_CHARACTERISTIC = UUID
			.fromString("0000fec7-0000-1000-8000-00805f9b34fb");

	/**
	 * Client Characteristic Configuration descriptor, written to switch notifications on.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	// 上报指示特征描述
	private static final UUID UUID_DEVICE_INDICATOR_CHARACTERISTIC = UUID
			.fromString("0000fec8-0000-1000-8000-00805f9b34fb");

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			
			// Ignore callbacks of any GATT other than the current one
			if (gatt != mBluetoothGatt) {
				return;
			}

			// Runs before the status check, so priority is requested even on an error status.
			if (BluetoothProfile.STATE_CONNECTED == newState) {
				setRate();
			}

			if (status == BluetoothGatt.GATT_SUCCESS) {

			} else {
				Log.i(TAG, "GATT server error.");
				// Any non-success status ends the link; the state is reset so a later failure
				// reports -1.
				if (mConnectionState == STATE_CONNECTED) {
					/**
					 * Connection is lost by some issues.
					 */
					handler.sendEmptyMessage(-2);
				} else {
					handler.sendEmptyMessage(-1);
				}
				mConnectionState = STATE_DISCONNECTED;
				return;
			}

			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "connected to GATT server." + gatt);
				mConnectionState = STATE_CONNECTED;

				// Discovery starts 10 ms later on the handler and rechecks the GATT, which may
				// have been closed meanwhile.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mBluetoothGatt != null) {
							mBluetoothGatt.discoverServices();
						}
					}
				},10);
				
				handler.sendEmptyMessage(1);
				
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server." + gatt);
				
				if (mConnectionState == STATE_CONNECTED) {
					/**
					 * Connection is lost by some issues.
					 */
					handler.sendEmptyMessage(-2);
				} else {
					handler.sendEmptyMessage(-1);
				}
				
				
				mConnectionState = STATE_DISCONNECTED;
			}
			
			
			
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			super.onMtuChanged(gatt, mtu, status);
			
			L.e(status+"@@@@@@@@@@@@@@@"+"MTU"+mtu);
		}

		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.i(TAG, "onServicesDiscovered------>" + "status" + status);

			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, "state onServicesDiscovered");
				
				BluetoothGattService mBluetoothGattService = gatt.getService(SERVICE_UUID);
				// If the fff0 service or fff1 characteristic is missing, notifications are never
				// enabled, so isReading stays false and no data is decoded.
				if (mBluetoothGattService == null)
					return;

				BluetoothGattCharacteristic notify = mBluetoothGattService.getCharacteristic(NOTIFICATION_UUID);
				mWriteCharacteristic = mBluetoothGattService.getCharacteristic(WRITE_UUID);
				
				BluetoothGattService deviceService = gatt.getService(UUID_DEVICE_SERVICE);
				if (deviceService != null) {
					mDeviceWriteCharacteristic = deviceService.getCharacteristic(UUID_DEVICE_WRITE_CHARACTERISTIC);
				}
				if (notify == null)
					return;
				
				setCharacteristicNotification(notify, true);
				
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, "write the message success");
			}
		}

		public void onCharacteristicRead(android.bluetooth.BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.e(TAG, ByteHelper.bytesToHexString(characteristic.getValue()));
		};

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);

			// Reading starts only after the notification descriptor is written successfully.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, "state onDescriptorWrite");

				handler.sendEmptyMessage(10);
				handler.sendEmptyMessage(2);
				
				mTimeOutHelper.clearLastReadTime();
				isReading = true;
			}
		};

		// Characteristic notification
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Drops notifications arriving before the descriptor write or after close.
			if (!isReading)
				return;

			if (characteristic == null)
				return;

			if (NOTIFICATION_UUID.equals(characteristic.getUuid())) {

				// Stamped per notification so the timeout helper sees a live stream.
				mTimeOutHelper.setLastReadTime();
				mZjDecoder.putData((characteristic.getValue()));
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			lastRssi = rssi;
			
		}
	};

	@Override
	public boolean getReadingStatus() {
		return isReading;
	}

	private Context context ;
	public BluetoothLeConnect(ZJDecoder decoder, Handler handler,Context context) {
		super(decoder, handler);
		this.context = context;
	}

	@Override
	public void writeData(byte[] data) {
		Log.e("@@@@@@@@@@@","bbbbbbbbbbbb"+data);
		// Needs a connected GATT with discovery complete; before that both fields are null.
		mWriteCharacteristic.setValue(data);
		mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
	}

	public void writeUpgradeData(byte[] data) {
		Log.e("@@@@@@@@@@@","aaaaaaaaaaaa");
		
		// Writes to the fec7 characteristic of the fee7 service.
		BluetoothGattService deviceService = mBluetoothGatt.getService(UUID_DEVICE_SERVICE);
		
		BluetoothGattCharacteristic notify = deviceService.getCharacteristic(UUID_DEVICE_INDICATOR_CHARACTERISTIC);
		BluetoothGattCharacteristic write = deviceService.getCharacteristic(UUID_DEVICE_WRITE_CHARACTERISTIC);
		
		write.setValue(data);
		mBluetoothGatt.writeCharacteristic(write);
		
	}
	
	@Override
	public void setBluetoothDevice(BluetoothDevice mBtDevice) {
		this.mBtDevice = mBtDevice;
	}

	@Override
	public void startConnect() {
		mTimeOutHelper.clearLastReadTime();
		// The decoder is started here, not on connection, so it is ready before the first
		// notification.
		if (!mZjDecoder.isWorking()) {
			mZjDecoder.startWork();
		}
		String deviceAddress = mBtDevice.getAddress();
		if (!connect(deviceAddress)) {
			handler.sendMessage(handler.obtainMessage(-1));
		}
	}

	public void reConnect() {
		startConnect();
	}

	/**
	 * Asks the stack to disconnect, clears the GATT cache, then closes and forgets the GATT.
	 */
	public void close() {
		isReading = false;
		disconnect();
		refreshDeviceCache(mBluetoothGatt, true);
		closeBt();
	}

	/**
	 * Closes the GATT without a disconnect request, so no disconnect callback follows; closeBt
	 * then closes it again and drops it.
	 */
	public void closeNew() {
		isReading = false;
		disconnectNew();
		refreshDeviceCache(mBluetoothGatt, true);
		closeBt();
	}

	/**
	 * Caches the manager; the adapter is looked up again each call.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	private String mBluetoothDeviceAddress;

	public boolean connect(final String address) {
		
		// 0 is sent even when the attempt fails right after.
		handler.sendEmptyMessage(0);
		
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		
		// Replacing mBluetoothGatt makes the callback ignore the old GATT's events.
		if (mBluetoothGatt != null) {
			disconnect();
			closeBt();
		}
		// autoConnect false means a direct attempt rather than waiting for the device to appear.
		mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
		if (mBluetoothGatt != null && mBluetoothGatt.connect()) {
			mConnectionState = STATE_CONNECTING;
			mBluetoothDeviceAddress = address;
			return true;
		}
		return false;
	}

	public void setRate() {
		// Requested only on Android O (API 26) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (mBluetoothGatt != null) {
				mBluetoothGatt
						.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
			}
		}
	}

	public void closeBt() {
		if (mBluetoothGatt == null) {
			return;
		}
		Log.w(TAG, "mBluetoothGatt.close" + mBluetoothGatt);
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	/**
	 * Returns null, not "", for null or empty input.
	 */
	public String toHexString(byte[] bytes) {
		if (isEmpty(bytes)) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(toHexString(b));
		}

		return builder.toString();
	}

	/**
	 * Negative bytes sign-extend: -1 gives "ffffffff", substring(6) keeps "ff", result "FF"; 10
	 * gives "a", padded to "0A".
	 */
	public String toHexString(byte b) {
		String str = Integer.toHexString(b);
		if (b >= 0) {
			if (str.length() < 2) {
				str = "0" + str;
			}
		} else {
			str = str.substring(6);
		}
		return str.toUpperCase();
	}

	public boolean isEmpty(byte[] bytes) {
		return (bytes == null || bytes.length == 0);
	}

	public Integer getRssiVal(){
		Integer rssi = 0 ;
		if (mBluetoothGatt==null){
			return rssi ;
		}
		
		// readRemoteRssi only starts a read, so this returns the value from an earlier callback,
		// possibly null.
		if (mBluetoothGatt.readRemoteRssi()){
			return lastRssi ;
		} 
		return rssi ;
	}
	
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {

			return;
		}

		// Local enabling alone is not enough; the descriptor write below tells the device to send.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		if (NOTIFICATION_UUID.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
			if (descriptor != null) {

				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

				mBluetoothGatt.writeDescriptor(descriptor);
			}
		}
	}

	public boolean disconnect() {
		// Returns false when nothing was connected; otherwise only asks the stack to disconnect.
		if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
			return false;
		}
		Log.e(TAG, "======主动断开蓝牙======");
		mBluetoothGatt.disconnect();
		return true;
	}

	public boolean disconnectNew() {
		if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)){
			return false;
		}
		Log.e(TAG, "======主动断开蓝牙======");
		mBluetoothGatt.close();
		return true;
	}

	/**
	 * Forces a refresh of the GATT cache through the hidden refresh method.
	 **/
	private void refreshDeviceCache(BluetoothGatt gatt, boolean forceClearCache) {
		
		// Calls the hidden refresh through reflection; with forceClearCache true the bond check is
		// skipped, and failures are only logged.
		if (forceClearCache || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
			Log.w(TAG, "gatt.refresh()");
			try {
				Method refreshMethod = gatt.getClass().getMethod("refresh");
				if (refreshMethod != null) {
					refreshMethod.invoke(gatt);
				}
			} catch (Exception e) {
				Log.w(TAG, "Refreshing failed");
			}
		}
		
	}

	@Override
	public int getRetrySleepTime() {
		// Milliseconds, far shorter than the classic link's wait.
		return 100;
	}	

}
