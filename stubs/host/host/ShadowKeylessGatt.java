// Stand-in for the keyless box's side of GATT writes: Robolectric hands no client write to a peripheral,
// so this shadow passes each written characteristic to host.KeylessBox.
package host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowKeylessGatt extends ShadowBluetoothGatt {
    @Override
    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeCharacteristic(characteristic);
        if (written) {
            // The box gets the characteristic inside this call, while on a device the write only
            // reaches the peripheral later, over the air.
            KeylessBox.received(characteristic);
        }
        return written;
    }
}
