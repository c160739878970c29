// Stand-in for a fetal doppler (a device these machines lack), played through Robolectric's
// Bluetooth shadows: it answers the app's GATT connection with service fff0 (notify fff1, write
// fff2) and the upgrade service fee7 (write fec7, indicate fec8), streams the frames the SDK's
// device classes parse (readings of heart rate and toco it is given, IMA-ADPCM voice frames) in
// 20-byte notifications, and keeps the command bytes it is sent. Its readings carry its own state:
// the movement total it has counted, and the confirmation of a toco reset or wake-up it has been
// sent. Out of range, it takes no connection.
package standin.doppler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

public final class BleDoppler {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID UPGRADE_SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID UPGRADE_WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID UPGRADE_INDICATE = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The frame families: JPD (FE A0, reading type 0x0A, voice 0x05) and LKN (55 AA, 0x01, 0x08). */
    public enum Family {
        JPD(new byte[]{(byte) 0xFE, (byte) 0xA0}, 0x0A, 0x05),
        LKN(new byte[]{0x55, (byte) 0xAA}, 0x01, 0x08);

        final byte[] head;
        final int dataType, voiceType;

        Family(byte[] head, int dataType, int voiceType) {
            this.head = head;
            this.dataType = dataType;
            this.voiceType = voiceType;
        }
    }

    public final BluetoothDevice device;
    private final Family family;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private int voiceIndex;
    private int movements;
    /** the JPD status bits of the commands heard since the last reading: 0x20 toco reset, 0x10 wake-up */
    private int confirmations;
    private boolean inRange = true;

    public BleDoppler(String address, String name, Family family) {
        this.family = family;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::serve);
    }

    /** Offers the services on each connection the app opens. */
    private void serve(BluetoothGatt g) {
        ShadowBluetoothGatt s = Shadow.extract(g);
        if (!inRange) {
            // the connection is not answered
            s.setGattCallback(null);
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(n);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                heard(value);
                return super.setValue(value);
            }
        });
        BluetoothGattService upgrade = new BluetoothGattService(UPGRADE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        upgrade.addCharacteristic(new BluetoothGattCharacteristic(UPGRADE_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        upgrade.addCharacteristic(new BluetoothGattCharacteristic(UPGRADE_INDICATE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ));
        s.addDiscoverableService(service);
        s.addDiscoverableService(upgrade);
        s.allowCharacteristicNotification(n);
        gatt = g;
        notify = n;
    }

    /** Whether the app has a connection and has turned its notifications on. */
    public boolean isLinked() {
        if (gatt == null) return false;
        ShadowBluetoothGatt s = Shadow.extract(gatt);
        BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
        return s.isConnected() && !s.isClosed() && config.getValue() != null
                && Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** A JPD command FE A0 07 02 00 07 n: n 1 resets the toco, 2 wakes the baby. */
    private synchronized void heard(byte[] command) {
        if (command == null || command.length < 7 || command[0] != (byte) 0xFE || command[1] != (byte) 0xA0
                || command[2] != 7 || command[5] != 7) return;
        if (command[6] == 1) confirmations |= 0x20;
        if (command[6] == 2) confirmations |= 0x10;
    }

    /** The doppler has counted one more fetal movement. */
    public synchronized void countMovement() {
        movements++;
    }

    /** A reading of heart rate and toco, with its movement total and confirmations, and its checksum. */
    public synchronized void sendReading(int fhr, int toco) {
        byte[] f = new byte[10];
        f[0] = family.head[0];
        f[1] = family.head[1];
        f[2] = (byte) family.dataType;
        f[3] = (byte) fhr;
        f[4] = (byte) (family == Family.LKN ? 0 : toco);
        f[5] = (byte) (family == Family.LKN ? toco : movements);
        f[6] = (byte) (family == Family.LKN ? movements : 0x2B);
        f[7] = (byte) (family == Family.LKN ? 0x03 : 0x40 | confirmations);
        confirmations = 0;
        f[8] = (byte) (family == Family.LKN ? 0x55 : 5);
        byte sum = 0;
        for (int i = 3; i < 9; i++) sum += f[i];
        f[9] = sum;
        send(f);
    }

    /** A voice frame: 100 bytes of IMA-ADPCM of the given 200 samples, then its index and start state. */
    public void sendVoice(short[] samples) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(family.head, 0, 2);
        out.write(family.voiceType);
        byte[] adpcm = Ima.encode(samples);
        out.write(adpcm, 0, adpcm.length);
        out.write(voiceIndex++);
        out.write(0);
        out.write(0);
        out.write(0);
        send(out.toByteArray());
    }

    /** The 20-byte FE A0 07 control frames of a JPD-300D (two 10-byte events). */
    public void sendControl(byte[] frame20) {
        send(frame20);
    }

    /** Notifies the bytes in pieces of 20, as a BLE link delivers them. */
    public void send(byte[] bytes) {
        ShadowBluetoothGatt s = Shadow.extract(gatt);
        for (int i = 0; i < bytes.length; i += 20) {
            notify.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
            s.getGattCallback().onCharacteristicChanged(gatt, notify);
        }
    }

    /** The bytes the app wrote last, on either write characteristic. */
    public byte[] lastCommand() {
        return gatt == null ? null : ((ShadowBluetoothGatt) Shadow.extract(gatt)).getLatestWrittenBytes();
    }

    /** The phone's Bluetooth discovery starts and finds this doppler. */
    public void advertise(Context context) {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** The phone's Bluetooth discovery ends. */
    public void finishDiscovery(Context context) {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    /** The link drops, as when the doppler goes out of range for a moment. */
    public void drop() {
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback()
                .onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Out of range the link drops and no connection is answered; back in range they are. */
    public void setInRange(boolean inRange) {
        if (this.inRange && !inRange) drop();
        this.inRange = inRange;
    }
}
