/*
 * Runs a classic Bluetooth RFCOMM link and feeds every received byte into the decoder.
 * startConnect closes any previous socket, creates an insecure socket to the device given to
 * setBluetoothDevice, and hands it to a ConnectThread, which connects, sends 10 or -1 to the
 * handler, starts a ReadThread and only then takes the output stream. The ReadThread loops while
 * the shared reading flag is set, stamping the timeout helper before each blocking read and
 * passing data to the decoder. close clears both threads' handlers, drops the flag and closes the
 * socket, so a blocked read fails without reporting.
 */
package com.daltalix.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.daltalix.audiodecoder.ZJDecoder;
import com.daltalix.help.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnect extends BaseConnect {

	/**
	 * Milliseconds, handed out by getRetrySleepTime.
	 */
	private static final int RETRY_SLEEP_TIME = 13000;// waiting 13S;
	
	public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**定义blue tooth 适配器**/
	BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	/**定义blue tooth device**/
	BluetoothDevice mBtDevice;
	/**定义blue tooth socket**/
	BluetoothSocket mSocket = null;
	/**
	 * Owns the output stream once connected; writeData goes through it, so writes are no-ops while
	 * it is null.
	 */
	private ConnectThread mConnectThread = null;
	OutputStream mOutputStream = null;
	private ReadThread mReadThread = null;
	/**
	 * Written by the ReadThread, close and startConnect's threads; the ReadThread loop runs only
	 * while it is true.
	 */
	private boolean isReading = false;
	
	/**
	 * Constructed method
	 * @param decoder  zj-decode engine
	 * @param handler	handler
	 */
	public BluetoothConnect(ZJDecoder decoder, Handler handler) {
		super(decoder, handler);
	}

	@Override
	public boolean getReadingStatus() {
		return isReading;
	}
	
	public void setReadingStatus(boolean isReading){
		this.isReading = isReading;
	}

	/**
	 * Write the hex-string
	 * @param data
	 */
	public void writeData(byte[] data) {
		if (mConnectThread != null) {
			mConnectThread.writeData(data);
		}
	}
	
	public void writeUpgradeData(byte[] data) {
		
	}
	
	/**
	 * Set the blue tooth device
	 * @param mBtDevice
	 */
	public void setBluetoothDevice(BluetoothDevice mBtDevice) {
		this.mBtDevice = mBtDevice;
	}
	
	/**
	 * Detaches the old reader's handler before replacing it, so that thread's late -2 or 2
	 * messages go nowhere.
	 */
	public void startRead(){
		mTimeOutHelper.clearLastReadTime();
		clearReadMessage();
		
		if (mReadThread != null) {
			mReadThread.interrupt();
			mReadThread = null;
		}
		mReadThread = new ReadThread(handler);
		mReadThread.start();
	}
	
	/**
	 * 启动读写线程
	 */
	public void startConnect() {
		startConnect(false);
	}
	
	/**
	 * With isRetry true the ConnectThread waits 2 s before and after connect.
	 */
	public void startConnect(boolean isRetry) {

		clearConnectMessage();
		clearReadMessage();
		if (mSocket != null) {
			try {
				L.w("Nolan", "mSocket close : " + mSocket); 
				mSocket.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
		try {
			// Insecure means no authenticated pairing is required; mBtDevice must already be set.
			mSocket = mBtDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
			if (mSocket != null) {
				/** Stop the discovery**/
				mAdapter.cancelDiscovery();
				mConnectThread = null;
				mConnectThread = new ConnectThread(handler,isRetry);
				mConnectThread.start();
				L.w("Nolan", "mSocket connect : " + mSocket); 
			} else {
				handler.sendEmptyMessage(-1);
			}
		} catch (IOException e) {
			handler.sendEmptyMessage(-1);
		}
	}
	
	@Override
	public void reConnect() {
		startConnect(true);
	}
	
	/**
	 * 关闭读线程
	 */
	public void close() {
		// Clearing handlers before closing the socket matters: the close makes a blocked read
		// throw, and the ReadThread's sendMessage(-2) then finds a null handler.
		L.d(" close method ...");
		clearConnectMessage();
		clearReadMessage();
		setReadingStatus(false);
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
		mConnectThread = null;
		mReadThread = null;
	}

	/**
	 * 清除读线程的handler消息
	 */
	private void clearReadMessage() {
		if (mReadThread != null) {
			mReadThread.clear();
		}
	}
	
	/**
	 * 清除连接线程的handler消息
	 */
	private void clearConnectMessage() {
		if (mConnectThread != null) {
			mConnectThread.clear();
		}
	}

	@Override
	public void closeNew() {
		
	}

	private class ConnectThread extends Thread {

		private Handler readHandler = null;
		private boolean isRetry = false;
		public ConnectThread(Handler readHandler,boolean isRetry) {
			this.readHandler = readHandler;
			this.isRetry = isRetry;
		}

		/**
		 * Any exception from connect, including a closed socket, ends in -1.
		 */
		public void run() {
			
			try {
				if (mSocket != null) {
					
					L.d("ConnectThread--mSocket--" + mSocket);

					if (isRetry) {
						try {
							Thread.sleep(2*1000l);
						} catch (Exception e) {
						}
					}
					
					mSocket.connect();
					
					if (isRetry) {
						try {
							Thread.sleep(2*1000l);
						} catch (Exception e) {
						}
					}
					
					sendMessage(10);
					// The output stream is fetched after the reader starts, so a write sent on
					// message 10 can still be dropped.
					startRead();
					mOutputStream = mSocket.getOutputStream();
				} else {
					sendMessage(-1);
				}
			} catch (Exception e) {
				sendMessage(-1);
			}
		}

		/**
		 * Write failures are only printed; the caller is not told.
		 */
		public void writeData(byte[] data) {
			if (mOutputStream != null) {
				try {
					mOutputStream.write(data);
					mOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		private void sendMessage(int message) {
			if (readHandler != null) {
				readHandler.sendEmptyMessage(message);
			}
		}
		
		public void clear(){
			this.readHandler = null;
		}
	}
	
    private class ReadThread extends Thread {
        private InputStream mIs = null;
        Handler readHandler = null;

        public ReadThread(Handler readHandler) {
			this.readHandler = readHandler;
		}
        
        /**
         * Removes every pending message on the shared handler, not just this thread's, then stops
         * further sends.
         */
        public void clear(){
        	if (readHandler != null) {
        		readHandler.removeCallbacksAndMessages(null);
    			this.readHandler = null;
			}
		}

		public void run() {
            try {
				L.d("ReadThread--mSocket--" + mSocket);
				// If this fails, mIs stays null and the loop below never runs.
				mIs = mSocket.getInputStream();
				setReadingStatus(true);
				sendMessage(2);
				mTimeOutHelper.clearLastReadTime();
			} catch (Exception e) {
				sendMessage(-2);
				setReadingStatus(false);
			}
            
            // At most 2048 bytes are passed per read; only positive counts reach the decoder, so
            // -1 at end of stream and 0 are skipped.
            byte[] value = new byte[2048];
			int readRet = 0;
			
			while (getReadingStatus() && mIs != null) {
				try {
					if (!mTimeOutHelper.isLastReadTimeStart()) {
						L.w("this is the first time " + mIs );
					}
					/**
					 * The last read time
					 */
					mTimeOutHelper.setLastReadTime();
					readRet = mIs.read(value);
					if ( readRet >0 && mZjDecoder != null) {
						mZjDecoder.putData(value, 0, readRet);
					}
					
					try {
		                // Pauses 30 ms between reads, so data arrives at the decoder in batches.
		                Thread.sleep(30);
		            } catch (InterruptedException e) {
		                e.printStackTrace();
		            }

				} catch (IOException e) {
					// Logs only unexpected failures; after close the flag is already false.
					if (getReadingStatus()) {
						Log.e("Nolan", "BluetoothConnect:IOException", e);
					}

					sendMessage(-2);
					setReadingStatus(false);
				}
			}
			// Runs once the loop ends, whether by close or by a read error.
			if (mIs != null) {
				try {
					L.w("InputStream.close()");
					mIs.close();
					mIs = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }

        /** send message to the UI.**/
		private void sendMessage(int message) {
			Log.w("Nolan:BluetoothConnect","message: " + message);
			if (readHandler != null) {
				readHandler.sendEmptyMessage(message);
				Log.w("Nolan:BluetoothConnect","message send");
			}
		}
    }

	@Override
	public int getRetrySleepTime() {
		return RETRY_SLEEP_TIME;
	}
}
