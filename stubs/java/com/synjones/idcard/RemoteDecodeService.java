// Stand-in for the Synjones photo decoder service (com.synjones.idcard, not served). The real one
// decompresses the card's wlt data; this one turns the wlt bytes into a 102x126 grey BMP (the
// size of an ID-card photo), one byte per pixel, repeated, so each card gives its own image.
package com.synjones.idcard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemoteDecodeService extends Service {
    static final int W = 102, H = 126;

    private final DecodeAIDLService.Stub binder = new DecodeAIDLService.Stub() {
        @Override
        public byte[] decode(byte[] wlt) {
            return toBmp(wlt);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    static byte[] toBmp(byte[] wlt) {
        if (wlt == null || wlt.length == 0) return null;
        int row = (W * 3 + 3) & ~3;
        int size = 54 + row * H;
        byte[] b = new byte[size];
        b[0] = 'B';
        b[1] = 'M';
        le(b, 2, size);
        le(b, 10, 54);
        le(b, 14, 40);
        le(b, 18, W);
        le(b, 22, H);
        b[26] = 1;
        b[28] = 24;
        le(b, 34, row * H);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                byte v = wlt[(y * W + x) % wlt.length];
                int p = 54 + y * row + x * 3;
                b[p] = v;
                b[p + 1] = v;
                b[p + 2] = v;
            }
        }
        return b;
    }

    private static void le(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
