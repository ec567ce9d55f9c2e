/*
 * Decodes barcodes from binary images by running format readers chosen from the POSSIBLE_FORMATS
 * hint, and wraps them in retry pipelines that rescale, re-prepare or rotate the image through a
 * BitmapScaler. decodeWithReaders is the shared core: the pipelines call buildReaders and then
 * decodeWithReaders on one or more image variants, treating NotFoundException as a cue to try the
 * next variant. DeviceConfig flags (videoMode, photoModeRetry, multiAngle, smallImageMode) choose
 * which variants are tried. Several paths write PHOTO_MODE_NUM into the caller's hint map before
 * an attempt, so that map is changed as a side effect. Accepted results have their points passed
 * to ResultPointRecorder together with the scale that was applied.
 */
package com.huawei.hms.scankit.decode;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * {@link Reader} that tries, in turn, the readers matching the requested formats:
 *
 *   {@link OneDReader}
 *   {@link QRCodeReader}
 *   {@link DataMatrixReader}
 *   {@link AztecReader}
 *   {@link PDF417Reader}
 *
 * and retries at several scales and image variants.
 */
public final class MultiFormatReader implements Reader {

    /**
     * Returns true when the detected code is too small compared with the reference size.
     */
    public static boolean isValidDetection(Result result, float scale, float aspectRatio) {
        // Callers treat true as a miss. True when the horizontal distance between the first two
        // points, divided by scale, is under 0.3, or under 0.55 when aspectRatio exceeds 1.5.
        // Example: points 120 apart with scale 400 give 0.3, which counts as a miss only if
        // aspectRatio is above 1.5. Fewer than two non-null leading points also count as a miss.
        ResultPoint[] points = result.getResultPoints();
        if (points == null || points.length < 2 || points[0] == null || points[1] == null) {
            return true;
        }
        double topBorderLen = Math.abs(points[0].getX() - points[1].getX()) / scale;
        // && binds tighter than ||, so the wider 0.55 limit applies only to wide references, while
        // the 0.3 limit applies to every result.
        return topBorderLen < 0.55 && aspectRatio > 1.5 || topBorderLen < 0.3;
    }

    /**
     * Decode an image with the readers built from the hints.
     *
     * @param binaryBitmap the image to decode
     * @param hints     the hints that select the readers and are passed on to them
     * @return          {@link Result} containing encoded information
     * @throws NotFoundException If no reader finds a barcode
     */
    @Override
    public Result decode(BinaryImage binaryBitmap, Map<DecodeHintType, ?> hints) throws NotFoundException {

        // Readers are rebuilt on every call, so each decode uses the hints it is given.
        return decodeWithReaders(binaryBitmap, buildReaders(hints), hints);
    }

    /**
     * Build instances of {@link Reader} based on {@link DecodeHintType#POSSIBLE_FORMATS}.
     *
     * @param hints the hints to determine which readers to build
     * @return  the {@link Reader} objects based on {@link DecodeHintType#POSSIBLE_FORMATS}
     */
    public Reader[] buildReaders(Map<DecodeHintType, ?> hints) {
        // A null hint map or a missing POSSIBLE_FORMATS entry leaves the list empty, and
        // decodeWithReaders then always throws NotFoundException.
        @SuppressWarnings("unchecked")
        Collection<BarcodeFormat> formats = hints == null ? null :
                (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        Collection<Reader> readers = new ArrayList<>();

        if (formats != null) {
            // A single OneDReader is added if any of the nine linear formats is requested, and
            // unlike the other readers it receives the hints.
            boolean addOneDReader = formats.contains(BarcodeFormat.UPC_A) ||
                    formats.contains(BarcodeFormat.UPC_E) ||
                    formats.contains(BarcodeFormat.EAN_13) ||
                    formats.contains(BarcodeFormat.EAN_8) ||
                    formats.contains(BarcodeFormat.CODABAR) ||
                    formats.contains(BarcodeFormat.CODE_39) ||
                    formats.contains(BarcodeFormat.CODE_93) ||
                    formats.contains(BarcodeFormat.CODE_128) ||
                    formats.contains(BarcodeFormat.ITF);

            if (addOneDReader) {
                readers.add(new OneDReader(hints));
            }
            // Readers are added in a fixed order (OneD, QR, Data Matrix, Aztec, PDF417), and
            // decodeWithReaders returns the first success, so this order sets priority when
            // several formats are requested.
            if (formats.contains(BarcodeFormat.QR_CODE)) {
                readers.add(new QRCodeReader());
            }
            if (formats.contains(BarcodeFormat.DATA_MATRIX)) {
                readers.add(new DataMatrixReader());
            }
            if (formats.contains(BarcodeFormat.AZTEC)) {
                readers.add(new AztecReader());
            }
            if (formats.contains(BarcodeFormat.PDF_417)) {
                readers.add(new PDF417Reader());
            }
        }

        return readers.toArray(new Reader[readers.size()]);
    }

    private Result decodeWithReaders(BinaryImage binaryBitmap, Reader[] readers, Map<DecodeHintType, ?> hints) throws NotFoundException {

        if (readers != null) {
            for (Reader reader : readers) {
                try {
                    final Result decodedResult = reader.decode(binaryBitmap, hints);

                    // A null result, or one without a point array, is returned at once without
                    // further checks; only a NotFoundException moves on to the next reader.
                    if (decodedResult == null || decodedResult.getResultPoints() == null) {
                        return decodedResult;
                    }

                    int pointCount = 0;

                    for (final ResultPoint resultPoint : decodedResult.getResultPoints()) {
                        if (resultPoint != null) {
                            pointCount++;
                        }
                    }

                    // A PDF417 result with no non-null point counts as a miss and the next reader
                    // is tried; other formats are accepted even with no points.
                    if (pointCount == 0 && decodedResult.getBarcodeFormat() == BarcodeFormat.PDF_417) {
                        throw NotFoundException.create();
                    }

                    return decodedResult;
                } catch (NotFoundException e) {
                    // try the next reader
                }
            }
        }

        // Reached when the reader array is null or empty, or when every reader missed.
        throw NotFoundException.create();
    }

    public Result decodeInternal(final BinaryImage image,
                                 final BinaryImage region,
                                 final Map<DecodeHintType, Object> hints,
                                 final BitmapScaler scaler,
                                 ScaleStats stats) throws NotFoundException {
        // A given region is always decoded; the full image is decoded only in photo mode or
        // outside video mode, otherwise rawResult stays null and NotFoundException follows.
        final boolean photoMode = hints.containsKey(DecodeHintType.PHOTO_MODE);
        boolean rotated = false;
        // Out-parameter filled by the helpers: index 0 receives the scale used, and index 1
        // becomes 2.0 when the match came from the rotated image.
        final float[] scaleInfo = new float[]{1.0F, 0.0F};
        Result rawResult = null;
        if (region != null) {
            rawResult = decodeRegion(region, scaler, hints, scaleInfo, stats);
        } else if (photoMode || !DeviceConfig.videoMode) {
            rawResult = decodeFallback(image, scaler, hints, scaleInfo);
            if (scaleInfo[1] > 1.0F) rotated = true;
        }
        if (rawResult == null) throw NotFoundException.create();

        // Map points found in the rotated image back to the original orientation.
        if (rotated) {
            ResultPoint[] pts = rawResult.getResultPoints();
            if (pts != null) {
                for (int i = 0; i < pts.length; i++) {
                    if (pts[i] != null) {
                        // Maps a point of the 90-degree rotated image back, in place in the
                        // result's array: (x, y) becomes (y, height - 1 - x) using the original
                        // image height. Example: with height 1080, (100, 50) becomes (50, 979).
                        pts[i] = new ResultPoint(pts[i].getY(),
                                image.getHeight() - 1 - pts[i].getX());
                    }
                }
            }
        }
        return rawResult;
    }

    private Result decodeRegion(BinaryImage region, BitmapScaler scaler,
                                Map<DecodeHintType, Object> hints, float[] scaleInfo, ScaleStats stats)
            throws NotFoundException {
        float picHeight = stats.getReferenceSize();
        float picSize = region.getWidth() < region.getHeight() ? region.getWidth() : region.getHeight();
        // The region is reduced so its shorter side is about 500 pixels, but the scale is never
        // below 1. Example: a 1000 x 1400 region gives scale 2.
        float scale1 = picSize / 500;
        scale1 = scale1 < 1.0F ? 1.0F : scale1;
        float scale2 = 1.0F;
        BinaryImage roi = scaler.scaleRegion(region, scale1);
        Reader[] currentReaders = buildReaders(hints);

        float aspectRatio = stats.getReferenceHeight() > 0 ? stats.getReferenceWidth() / stats.getReferenceHeight() : 1.0F;
        float currentScale = scale1;
        Result res = null;
        try {
            res = decodeWithReaders(roi, currentReaders, hints);
            // Dividing the reference size by the applied scale puts it on the same scale as the
            // image the points were found in before isValidDetection compares them.
            float topBorderSize = picHeight / currentScale;

            if (isValidDetection(res, topBorderSize, aspectRatio)) {
                throw NotFoundException.create();
            }
        } catch (NotFoundException e) {
            if (DeviceConfig.photoModeRetry) {
                // The retry targets a 250-pixel shorter side, so the same 1000-pixel region now
                // gets scale 4; the image is then prepared two ways, first with PHOTO_MODE_NUM 2
                // and then with 1.
                scale2 = picSize / 250;
                scale2 = scale2 < 1.0F ? 1.0F : scale2;
                currentScale = scale2;
                roi = scaler.scalePhoto(region, scale2);

                try {
                    hints.put(DecodeHintType.PHOTO_MODE_NUM, 2);
                    BinaryImage lowResRoi = scaler.preparePhotoPrimary(roi);
                    res = decodeWithReaders(lowResRoi, currentReaders, hints);
                    float topBorderSize = picHeight / scale2;

                    if (isValidDetection(res, topBorderSize, aspectRatio)) {
                        throw NotFoundException.create();
                    }
                } catch (NotFoundException nfe) {
                    hints.put(DecodeHintType.PHOTO_MODE_NUM, 1);
                    // A miss here, or a detection judged too small, is not caught, so
                    // NotFoundException leaves decodeRegion and the stats are not updated.
                    res = decodeWithReaders(scaler.preparePhotoSecondary(roi), currentReaders, hints);
                    float topBorderSize = picHeight / scale2;

                    if (isValidDetection(res, topBorderSize, aspectRatio)) {
                        throw NotFoundException.create();
                    }
                }

            } else {
                // Without photo retry the method returns null instead of throwing, and
                // decodeInternal turns that null into NotFoundException.
                res = null;
            }
        }

        // After a retry, both this scale and roi's bounds below come from the photo-scaled image
        // rather than the first one.
        scaleInfo[0] = currentScale;

        if (res != null) {
            ResultPointRecorder.recordResult(roi.getBounds(), res, currentScale, stats);
        }

        return res;
    }

    private Result decodeFallback(BinaryImage image,
                                  BitmapScaler scaler,
                                  Map<DecodeHintType, Object> hints,
                                  float[] scaleInfo)
            throws NotFoundException {
        // The target is a 1080-pixel shorter side. In video mode the computed scale is always
        // applied, even below 1 (720 gives about 0.67); otherwise it is applied only above 1.5, so
        // 1440 (1.33) keeps scale 1 while 2160 uses 2.
        float shorter = Math.min(image.getHeight(), image.getWidth()) * 1.0F;
        float fallbackScale = 1.0F;
        BinaryImage scaled;

        float scale = shorter / 1080;
        if (DeviceConfig.videoMode) {
            fallbackScale = scale;
            scaled = scaler.scaleFull(image, scale);
        } else {
            if (scale > 1.5F) fallbackScale = scale;
            scaled = scaler.scaleFull(image, fallbackScale);
        }

        Reader[] currentReaders = buildReaders(hints);
        Result res = null;

        // With multiAngle, or outside video mode, up to two orientations are tried, and each
        // success breaks out of the loop.
        if (DeviceConfig.multiAngle || !DeviceConfig.videoMode) {
            // First the upright image, then the rotated one
            for (int i = 0; i < 2; i++) {
                try {
                    if (i == 1) {
                        BinaryImage rot90 = PointUtil.rotate(scaled);
                        res = decodeWithReaders(scaler.prepareRotated(rot90), currentReaders, hints);
                        // This is set only after the rotated decode succeeds, because a miss jumps
                        // to the catch first; decodeInternal relies on it to map the points back.
                        scaleInfo[1] = 2.0F;
                        break;
                    } else {
                        try {
                            res = decodeWithReaders(scaler.prepareFull(scaled), currentReaders, hints);
                            break;
                        } catch (NotFoundException er) {
                            // Without photoModeRetry the miss is swallowed and the loop moves on
                            // to the rotated image; with it, a failed photo attempt also reaches
                            // the rotated image through the outer catch.
                            if (DeviceConfig.photoModeRetry) {
                                hints.put(DecodeHintType.PHOTO_MODE_NUM, 1);
                                res = decodeWithReaders(scaler.prepareFullPhoto(scaled), currentReaders, hints);
                                break;
                            }
                        }
                    }
                } catch (NotFoundException e) {
                    // try the next orientation
                }
            }
        } else {
            // A single attempt on the scaled image with no preparation step; a miss propagates to
            // the caller.
            hints.put(DecodeHintType.PHOTO_MODE_NUM, 0);
            res = decodeWithReaders(scaled, currentReaders, hints);
        }

        if (res != null) {
            // No ScaleStats are passed on this path, unlike decodeRegion.
            ResultPointRecorder.recordResult(scaled.getBounds(), res, fallbackScale, null);
        }

        scaleInfo[0] = fallbackScale;
        return res;
    }

    /**
     * A region goes through the downscaling pipeline; otherwise the whole image and the second
     * image go through the sampling pipeline.
     */
    public Result decodeScaled(BinaryImage image, BinaryImage sidesImage,
                               BinaryImage region, Map<DecodeHintType, ?> hints, BitmapScaler scaler, ScaleStats stats)
            throws NotFoundException {
        if (region != null) {
            return decodeDownscaled(region, scaler, hints, stats);
        } else {
            return decodeWithSampling(image, sidesImage, scaler, hints);
        }
    }

    public Result decodeDownscaled(BinaryImage image, BitmapScaler scaler,
                                   Map<DecodeHintType, ?> hints, ScaleStats stats)
            throws NotFoundException {
        BinaryImage work = image;
        int shorter = image.getWidth() < image.getHeight() ? image.getWidth() : image.getHeight();
        float base = shorter * 1.0f;
        // When smallImageMode is set and the shorter side is under 128, the image is upscaled
        // first; for example, 64 pixels passes factor 0.5 to upscale.
        float sca = base / 128;
        if (sca < 1.0f && DeviceConfig.smallImageMode) {
            work = scaler.upscale(image, sca);
        }

        // This scale comes from the original size, not from the upscaled work image, and is at
        // least 1.
        float scale = base / 500;
        scale = scale < 1.0f ? 1.0f : scale;

        final Reader[] readers = buildReaders(hints);
        ResultPoint[] points = null;
        boolean aiRetryEnabled = false;

        try {
            final BinaryImage scaled = scaler.scaleRegion(work, scale);
            Result res = decodeWithReaders(scaled, readers, hints);
            // Only results that carry extra data count as success on this path.
            if (res != null && res.getExtraData() != null) {
                ResultPointRecorder.recordPoints(res.getResultPoints(), scale, stats);
                return res;
            }

            // A result without extra data but with at least three points is kept as a position
            // hint, and its points are copied so they can be placed onto a later fallback result.
            if (!DeviceConfig.smallImageMode && res != null && res.getExtraData() == null
                    && res.getResultPoints().length >= 3) {
                aiRetryEnabled = true;
                points = res.getResultPoints().clone();
            }
            throw NotFoundException.create();
        } catch (NotFoundException e) {
            Result rawResult = decodeRegionFallback(shorter, work, scaler, hints, stats);

            if (rawResult == null)
                throw NotFoundException.create();

            // The fallback result is reset and given the first attempt's points, which are
            // recorded with the first scale rather than the fallback's.
            if (aiRetryEnabled) {
                rawResult.reset();
                rawResult.setResultPoints(points);
                ResultPointRecorder.recordPoints(rawResult.getResultPoints(), scale, stats);
            }
            return rawResult;
        }
    }

    private Result decodeRegionFallback(int shorter, BinaryImage image,
                                        BitmapScaler scaler, Map<DecodeHintType, ?> hints, ScaleStats stats)
            throws NotFoundException {
        final Reader[] readers;
        float base = shorter * 1f;
        // The shorter side is scaled toward 250 pixels with a minimum scale of 1, and the image is
        // prepared two ways before a last unscaled try.
        float fallbackScale = base / 250;
        fallbackScale = fallbackScale < 1f ? 1 : fallbackScale;
        BinaryImage fallback = scaler.scalePhoto(image, fallbackScale);
        readers = buildReaders(hints);

        try {
            Result rawResult2 = decodeWithReaders(scaler.preparePhotoPrimary(fallback), readers, hints);

            if (rawResult2 != null && rawResult2.getExtraData() != null) {
                ResultPointRecorder.recordPoints(rawResult2.getResultPoints(), fallbackScale, stats);
                return rawResult2;
            }
            throw NotFoundException.create();
        } catch (NotFoundException ex) {
            try {
                Result rawResult3 = decodeWithReaders(scaler.preparePhotoSecondary(fallback), readers, hints);
                if (rawResult3 != null && rawResult3.getExtraData() != null) {
                    ResultPointRecorder.recordPoints(rawResult3.getResultPoints(), fallbackScale, stats);
                    return rawResult3;
                }
                throw NotFoundException.create();
            } catch (NotFoundException ne) {
                // Last attempt with a new image over the source data
                Result rawResult = decodeWithReaders(
                        new BinaryImage(new ByteSource(image.getSource().getBytes())), readers, hints);
                // The unscaled try's result is returned even without extra data and is recorded
                // with scale 1 only when extra data is present; a miss here propagates as
                // NotFoundException.
                if (rawResult != null && rawResult.getExtraData() != null) {
                    ResultPointRecorder.recordPoints(rawResult.getResultPoints(), 1, stats);
                }
                return rawResult;
            }
        }
    }

    public Result decodeWithSampling(BinaryImage image, BinaryImage inverted, BitmapScaler scaler,
                                     Map<DecodeHintType, ?> hints) throws NotFoundException {
        // The scale targets a 1080-pixel shorter side and is at least 1; outside video mode it is
        // applied only above 1.5.
        int shorter = image.getWidth() < image.getHeight() ? image.getWidth() : image.getHeight();
        float scale = shorter * 1f / 1080;
        scale = scale > 1 ? scale : 1;

        ResultPoint[] points = null;
        boolean aiRetryEnabled = false;
        BinaryImage scaled;
        float currentScale;

        if (DeviceConfig.videoMode) {
            currentScale = scale;
            scaled = scaler.scaleFull(image, scale);
        } else {
            currentScale = scale > 1.5f ? scale : 1f;
            scaled = scaler.scaleFull(image, currentScale);
        }

        final Reader[] readers = buildReaders(hints);
        try {
            final Result rawResult4 = decodeWithReaders(scaled, readers, hints);
            if (rawResult4 != null && rawResult4.getExtraData() != null) {
                ResultPointRecorder.recordPoints(rawResult4.getResultPoints(), currentScale, null);
                return rawResult4;
            }

            if (!DeviceConfig.smallImageMode && rawResult4 != null && rawResult4.getExtraData() == null
                    && rawResult4.getResultPoints().length >= 3) {
                aiRetryEnabled = true;
                points = rawResult4.getResultPoints().clone();
            }

            // Any outcome other than a result with extra data falls through to
            // decodeSampledFallback.
            throw NotFoundException.create();
        } catch (NotFoundException e) {
            Result rawResult = decodeSampledFallback(shorter, scaler, image, inverted, hints);

            if (rawResult == null)
                throw NotFoundException.create();

            if (aiRetryEnabled) {
                rawResult.reset();
                // Unlike decodeDownscaled, the placed points are not recorded again.
                rawResult.setResultPoints(points);
            }

            return rawResult;
        }
    }

    private Result decodeSampledFallback(int shorter, BitmapScaler scaler,
                                         BinaryImage image, BinaryImage inverted, Map<DecodeHintType, ?> hints)
            throws NotFoundException {
        Result rawResult;
        final Reader[] readers;
        readers = buildReaders(hints);

        try {
            // Only video mode gets the region-style attempt at a 500-pixel target; otherwise
            // control goes straight to the attempt on the second image.
            if (DeviceConfig.videoMode) {
                float fallbackScale = shorter * 1.0F / 500;
                fallbackScale = fallbackScale > 1.0F ? fallbackScale : 1.0F;
                rawResult = decodeWithReaders(
                        scaler.prepareRegion(scaler.scaleRegion(image, fallbackScale)), readers, hints);
                if (rawResult != null && rawResult.getExtraData() != null) {
                    ResultPointRecorder.recordPoints(rawResult.getResultPoints(), fallbackScale, null);
                    return rawResult;
                }
                throw NotFoundException.create();
            } else {
                throw NotFoundException.create();
            }
        } catch (NotFoundException e1) {
            float fallbackScale = shorter * 1.0F / 1080;
            fallbackScale = fallbackScale > 1.0F ? fallbackScale : 1.0F;
            // This last attempt on the second image uses the 1080-pixel target; its result is
            // returned even without extra data, and a miss propagates.
            rawResult = decodeWithReaders(scaler.scaleSecondary(inverted, fallbackScale), readers, hints);

            if (rawResult != null && rawResult.getExtraData() != null) {
                ResultPointRecorder.recordPoints(rawResult.getResultPoints(), fallbackScale, null);
            }

            return rawResult;
        }
    }
}
