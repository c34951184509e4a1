/*
 * Stand-in for the Cipherlab scanner SDK (a device), written for this project: how the reader hands
 * on what it decodes.
 */
package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.OutputEnterWay;

public class ReaderOutputConfiguration {

    public KeyboardEmulationType enableKeyboardEmulation = KeyboardEmulationType.None;
    public OutputEnterWay autoEnterWay = OutputEnterWay.Disable;
    public OutputEnterChar autoEnterChar = OutputEnterChar.None;
    public String szCustomIntentAction = "";
    public String szCustomIntentDecodeData = "";
}
