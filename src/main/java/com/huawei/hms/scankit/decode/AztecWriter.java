/*
 * Encodes a string as an Aztec symbol and scales it into a BitMatrix at least as large as the
 * requested size. encode reads optional hints for character set, error-correction percentage,
 * layer count and margin, and falls back to defaults for any that are absent. encodeAztec then
 * checks the format, turns the text into bytes with the chosen charset and hands them to
 * AztecEncoder. renderMatrix centres the resulting symbol using a whole-number module size.
 */
package com.huawei.hms.scankit.decode;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Aztec 2D code writer
 */
public final class AztecWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) {
        // Defaults used when no hint overrides them: ISO-8859-1 text, 33 percent error correction,
        // layer count 0 and a margin of 4 modules.
        Charset charset = StandardCharsets.ISO_8859_1;
        int eccPercent = 33;
        int layers = 0;
        int margin = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // Charset.forName throws for an unknown or unsupported charset name, so a bad hint
                // fails before any encoding.
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                try {
                    // Hint values are read through toString, so an Integer or a numeric String
                    // both parse; anything else raises NumberFormatException, which reaches the
                    // caller.
                    eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
                } catch (Exception e) {
                    throw e;
                }

            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                try {
                    layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
                } catch (Exception e) {
                    throw e;
                }
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                try {
                    margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
                } catch (Exception e) {
                    throw e;
                }
            }
        }
        return encodeAztec(contents, format, width, height, charset, eccPercent, layers, margin);
    }

    private static BitMatrix encodeAztec(String contents, BarcodeFormat format,
                                         int width, int height, Charset charset, int eccPercent, int layers, int margin) {
        // The format is checked before the text is converted or encoded, so a wrong format fails
        // without doing any encoding work.
        if (format != BarcodeFormat.AZTEC) {
            try {
                throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
            } catch (Exception e) {
                throw e;
            }
        }
        AztecCode aztec = AztecEncoder.encode(contents.getBytes(charset), eccPercent, layers);
        return renderMatrix(aztec, width, height, margin);
    }

    private static BitMatrix renderMatrix(AztecCode aztec, int width, int height, int marginSize) {
        BitMatrix originalMatrix = aztec.getMatrix();
        if (originalMatrix == null) {
            throw new IllegalStateException();
        }
        int matrixWidth = originalMatrix.getWidth();
        int matrixHeight = originalMatrix.getHeight();
        // The output is never smaller than the symbol plus its margin on both sides; a requested
        // size can only enlarge it.
        int outputWidth = Math.max(width, matrixWidth + 2 * marginSize);
        int outputHeight = Math.max(height, matrixHeight + 2 * marginSize);
        // Integer division floors the module size, and taking the smaller axis keeps modules
        // square. Example: a 15-module symbol with margin 4 in a 100x100 request gives scale
        // 100/23 = 4 and padding (100 - 60) / 2 = 20 on each side.
        int scale = Math.min(outputWidth / (matrixWidth + 2 * marginSize),
                outputHeight / (matrixHeight + 2 * marginSize));
        int leftPadding = (outputWidth - (matrixWidth * scale)) / 2;
        int topPadding = (outputHeight - (matrixHeight * scale)) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        // The margin is never drawn; it survives only as the unset padding around the modules,
        // each of which becomes a scale-by-scale block.
        for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += scale) {
            for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += scale) {
                if (originalMatrix.get(inputX, inputY)) {
                    output.setRegion(outputX, outputY, scale, scale);
                }
            }
        }
        return output;
    }
}
