/*
 * Decodes a GIF held in a byte array into a Vector of GifFrame, each a full logical-screen image.
 * The caller resets error, frameCount, frames, the palettes, pos and data, then calls readHeader,
 * and calls readFrames only if no error is set, as HttpFetcher does. readHeader reads the screen
 * size and global palette. readFrames walks the blocks, keeps control-extension settings,
 * LZW-decodes each image's indices and applies the previous frame's disposal. It then paints the
 * indices through the active palette into an RGB buffer. A nonzero error ends the block loop.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GifDecoder
{				    			    
    /**
     * Whole GIF file; pos is the read cursor that every read method advances.
     */
    byte[] data;
    int   pos;
    /**
     * Zero means no error; any other value stops readFrames and tells the caller to fall back.
     */
    int   error;
    
    private int      screenWidth;
    private int      screenHeight;
    private boolean  hasGlobalColorTable;
    private int      globalColorTableSize;
    /**
     * Palettes are 256-entry ARGB arrays, so any byte index stays in range even when the file's
     * table is smaller.
     */
    int globalColorTable[];
    int localColorTable[];
    private int     activeColorTable[];
    private int      backgroundIndex;
    private int      backgroundColor;
    private int      savedBackgroundColor;
    private boolean  hasLocalColorTable;
    private boolean  interlaced;
    private int      localColorTableSize;
    
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    private int lastX;
    private int lastY;
    private int lastWidth;
    private int lastHeight;
    private Image frameImage;
    private Image previousImage;
    
    /**
     * Holds the sub-block last read by readBlock; blockSize is its length, and 0 marks a block
     * terminator.
     */
    private byte   block[] = new byte[256];
    private int    blockSize = 0;
    /**
     * disposal comes from the current graphic control extension; lastDisposal belongs to the frame
     * already drawn and is applied before the next one is painted.
     */
    private int disposal = 0;
    private int lastDisposal = 0;
    private boolean hasTransparency = false;
    private int delay = 0;
    private int transparentIndex;

    /**
     * LZW dictionary of up to 4096 codes. Each code is its prefix code plus one suffix byte, and
     * stack collects a code's bytes in reverse order while it is expanded.
     */
    private short[] prefix;
    private byte[] suffix;
    private byte[] stack;
    /**
     * Decoded palette index per frame pixel, row by row in file order. It is reused across frames
     * and only grown.
     */
    private byte[] indices;
    private int pixels[];
    private int previousPixels[];    
    public Vector frames;
    int frameCount;

    final boolean hasError() {
        if (error != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Masks the byte to an unsigned value from 0 to 255.
     */
    private int readByte() {
        return data[pos++] & 0xFF;
    }
    
    /**
     * Reads one length-prefixed sub-block into block and returns its length, or 0 at a terminator.
     */
    private int readBlock() {
        blockSize = readByte();
        int n = 0;        
        if (blockSize > 0) {
            System.arraycopy(data, pos, block, 0, n = blockSize);
            pos += blockSize;
        }        
        return n;
    }
    
    /**
     * Each colour takes three bytes, packed as opaque ARGB; for example r=0x12, g=0x34, b=0x56
     * gives 0xFF123456. Because alpha is always set, only cleared or unused entries are 0.
     */
    private int[] readColorTable(final int ncolors) {
        final int nbytes = 3 * ncolors;
        final byte[] tab = new byte[nbytes];
        System.arraycopy(data, pos, tab, 0, nbytes);
        pos += nbytes;
        final int[] palette = new int[256];
        int n = 0;
        int i = 0;
        while (i < ncolors) {
            final int r = tab[n++] & 0xFF;
            final int g = tab[n++] & 0xFF;
            final int b = tab[n++] & 0xFF;
            palette[i++] = 0xFF000000 | r << 16 | g << 8 | b;
        }
        return palette;
    }

    /**
     * Reads blocks until the trailer or an error, appending one composited GifFrame per image
     * descriptor.
     */
    final void readFrames() {
        boolean loop = false;
        // block types: 0x21 extension, 0x2C image descriptor, 0x3B trailer
        while (!loop && !hasError()) {
            switch (readByte()) {
                // Stray zero bytes between blocks are skipped.
                case 0: {
                    continue;
                }
                case 33: {
                    switch (readByte()) {
                        // Graphic control extension: a size byte, packed flags, a two-byte delay,
                        // a transparent index and a terminator. Disposal sits in bits 2 to 4, and
                        // an unspecified value of 0 is treated as 1.
                        case 249: {
                            this.readByte();
                            final int tmp = this.readByte();
                            this.disposal = (tmp & 0x1C) >> 2;
                            if (this.disposal == 0) {
                                this.disposal = 1;
                            }
                            this.hasTransparency = ((tmp & 0x1) != 0x0);
                            // GIF delays are in hundredths of a second, so a stored 5 becomes 50
                            // milliseconds.
                            this.delay = this.readShort() * 10;
                            this.transparentIndex = this.readByte();
                            this.readByte();
                            continue;
                        }
                        // Application extension: the first 11 bytes of its first sub-block name
                        // the application.
                        case 255: {
                            this.readBlock();
                            String app = "";
                            for (int i = 0; i < 11; ++i) {
                                app += (char)this.block[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                // The loop-count data is skipped, not kept.
                                this.skipLoopExtension();
                                continue;
                            }
                            this.skipSubBlocks();
                            continue;
                        }
                        default: {
                            this.skipSubBlocks();
                            continue;
                        }
                    }
                }
                // The trailer ends decoding.
                case 59: {
                    loop = true;
                    continue;
                }
                // Image descriptor: the frame's position and size on the logical screen, then
                // packed flags for the local palette and interlacing.
                case 44: {
                    this.frameX = this.readShort();
                    this.frameY = this.readShort();
                    this.frameWidth = this.readShort();
                    this.frameHeight = this.readShort();
                    final int islc = this.readByte();
                    this.hasLocalColorTable = ((islc & 0x80) != 0x0);
                    this.interlaced = ((islc & 0x40) != 0x0);
                    // A table size field of n means 2 << n colours: 0 gives 2 and 7 gives 256.
                    this.localColorTableSize = 2 << (islc & 0x7);
                    if (this.hasLocalColorTable) {
                        this.localColorTable = this.readColorTable(this.localColorTableSize);
                        this.activeColorTable = this.localColorTable;
                    }
                    else {
                        this.activeColorTable = this.globalColorTable;
                        // When the background index is also the transparent one, the background
                        // colour becomes 0, which disposal 2 later uses as its fill.
                        if (this.backgroundIndex == this.transparentIndex) {
                            this.backgroundColor = 0;
                        }
                    }
                    int save = 0;
                    if (this.hasTransparency && this.activeColorTable != null) {
                        save = this.activeColorTable[this.transparentIndex];
                        this.activeColorTable[this.transparentIndex] = 0;
                    }
                    if (this.activeColorTable == null) {
                        this.error = 1;
                    }
                    if (this.hasError()) {
                        continue;
                    }
                    final int npix = this.frameWidth * this.frameHeight;
                    if (this.indices == null || this.indices.length < npix) {
                        this.indices = new byte[npix];
                    }
                    if (this.prefix == null) {
                        this.prefix = new short[4096];
                    }
                    if (this.suffix == null) {
                        this.suffix = new byte[4096];
                    }
                    if (this.stack == null) {
                        this.stack = new byte[4097];
                    }
                    int blockLeft = 0;
                    int blockPos = 0;
                    int first = 0;
                    int inCode = 0;
                    int code = 0;
                    int data = 0;
                    // The minimum code size sets the reserved codes. For 8, clear is 256,
                    // end-of-information is 257, the first free code is 258 and codes start 9 bits
                    // wide.
                    final int dataSize = this.readByte();
                    final int clear = 1 << dataSize;
                    final int endOfInformation = clear + 1;
                    int avail = clear + 2;
                    int oldCode = -1;
                    int codeSize = dataSize + 1;
                    int codeMask = (1 << codeSize) - 1;
                    int entry;
                    // Root codes 0 to clear-1 each stand for the single byte of their own value.
                    for (entry = 0; entry < clear; ++entry) {
                        this.prefix[entry] = 0;
                        this.suffix[entry] = (byte)entry;
                    }
                    int n = 0;
                    int stackTop = 0;
                    int pixelIndex = 0;
                    // LZW decoding of the frame's color indices
                    while (pixelIndex < npix) {
                        // Pixels come off the stack first. Only when it is empty is another code
                        // read, or more bits loaded.
                        if (stackTop == 0) {
                            // Bits are gathered least-significant first, eight per byte, refilling
                            // from the next sub-block. Running out of data ends the frame.
                            if (n < codeSize) {
                                if (blockLeft == 0) {
                                    blockLeft = this.readBlock();
                                    if (blockLeft <= 0) {
                                        break;
                                    }
                                    blockPos = 0;
                                }
                                data += (this.block[blockPos] & 0xFF) << n;
                                n += 8;
                                ++blockPos;
                                --blockLeft;
                            }
                            else {
                                // Takes the low codeSize bits as the next code and drops them from
                                // the accumulator.
                                code = (data & codeMask);
                                data >>= codeSize;
                                n -= codeSize;
                                // A code above the next free slot cannot be decoded, and
                                // end-of-information ends the image; both leave the remaining
                                // pixels to be zeroed.
                                if (code > avail || code == endOfInformation) {
                                    break;
                                }
                                if (code == clear) {
                                    codeSize = dataSize + 1;
                                    codeMask = (1 << codeSize) - 1;
                                    avail = clear + 2;
                                    oldCode = -1;
                                }
                                else {
                                    // The first code after a clear is a root and is output as is,
                                    // with no dictionary entry added.
                                    if (oldCode == -1) {
                                        this.stack[stackTop++] = this.suffix[code];
                                        oldCode = code;
                                        first = code;
                                    }
                                    else {
                                        inCode = code;
                                        // A code equal to avail is not yet in the table. Its
                                        // string is the previous string plus that string's first
                                        // byte, so first is pushed and oldCode expanded.
                                        if (code == avail) {
                                            this.stack[stackTop++] = (byte)first;
                                            code = oldCode;
                                        }
                                        // Follows prefix links, pushing suffix bytes, until a root
                                        // code is reached; that root's byte becomes first.
                                        while (code > clear) {
                                            this.stack[stackTop++] = this.suffix[code];
                                            code = this.prefix[code];
                                        }
                                        first = (this.suffix[code] & 0xFF);
                                        // A full 4096-entry table stops decoding this frame.
                                        if (avail >= 4096) {
                                            break;
                                        }
                                        this.stack[stackTop++] = (byte)first;
                                        this.prefix[avail] = (short)oldCode;
                                        this.suffix[avail] = (byte)first;
                                        ++avail;
                                        // When the next free code reaches a power of two, codes
                                        // widen by one bit. For example, at codeSize 9 and mask
                                        // 511, avail 512 gives 512 & 511 == 0, so the size becomes
                                        // 10 and the mask 1023. Widening stops at 12 bits.
                                        if ((avail & codeMask) == 0x0 && avail < 4096) {
                                            ++codeSize;
                                            codeMask += avail;
                                        }
                                        oldCode = inCode;
                                    }
                                    // Emits one byte now; the rest of the string is popped on
                                    // later passes through the else branch.
                                    --stackTop;
                                    this.indices[pixelIndex++] = this.stack[stackTop];
                                }
                            }
                        }
                        else {
                            --stackTop;
                            this.indices[pixelIndex++] = this.stack[stackTop];
                        }
                    }
                    // Pixels the stream did not supply use palette index 0.
                    for (entry = pixelIndex; entry < npix; ++entry) {
                        this.indices[entry] = 0;
                    }
                    // Consumes any data sub-blocks left after decoding, up to the terminator.
                    this.skipSubBlocks();
                    if (this.hasError()) {
                        continue;
                    }
                    ++this.frameCount;
                    // The canvas starts as a new blank screen-sized image read back into pixels,
                    // so each frame is a full screen.
                    this.frameImage = Image.createImage(this.screenWidth, this.screenHeight);
                    try {
                        this.pixels = new int[this.screenWidth * this.screenHeight];
                        this.frameImage.getRGB(this.pixels, 0, this.screenWidth, 0, 0, this.screenWidth, this.screenHeight);
                    }
                    catch (Exception ex) {}
                    if (this.lastDisposal > 0) {
                        // Restore-to-previous: frameCount already counts this frame, so the frame
                        // two steps back is used. Drawing frame 3 gives previousFrame=1 and
                        // frames[0]. For frame 2 there is none, and the canvas stays blank.
                        if (this.lastDisposal == 3) {
                            final int previousFrame = this.frameCount - 2;
                            if (previousFrame > 0) {
                                final int frameIndex = previousFrame - 1;
                                Image image = null;
                                if (frameIndex >= 0 && frameIndex < this.frameCount) {
                                    image = ((GifFrame)this.frames.elementAt(frameIndex)).image;
                                }
                                this.previousImage = image;
                            }
                            else {
                                this.previousImage = null;
                            }
                        }
                        if (this.previousImage != null) {
                            try {
                                this.previousPixels = new int[this.screenWidth * this.screenHeight];
                                this.previousImage.getRGB(this.previousPixels, 0, this.screenWidth, 0, 0, this.screenWidth, this.screenHeight);
                            }
                            catch (Exception e) {
                                System.out.println("setPixel error - " + e.toString());
                            }
                            System.arraycopy(this.previousPixels, 0, this.pixels, 0, this.screenWidth * this.screenHeight);
                            // Disposal 2 clears the last frame's rectangle to the saved background
                            // colour, or to 0 when this frame has transparency.
                            if (this.lastDisposal == 2) {
                                int fillc = 0;
                                if (!this.hasTransparency) {
                                    fillc = this.savedBackgroundColor;
                                }
                                for (int j = 0; j < this.lastHeight; ++j) {
                                    int pixel = (this.lastY + j) * this.screenWidth + this.lastX;
                                    final int lineEnd = pixel + this.lastWidth;
                                    while (pixel < lineEnd) {
                                        this.pixels[pixel] = fillc;
                                        ++pixel;
                                    }
                                }
                            }
                        }
                    }
                    // Interlaced rows are stored in four passes: from 0 step 8, from 4 step 8,
                    // from 2 step 4, and from 1 step 2. A 10-row frame maps to rows 0, 8, 4, 2, 6,
                    // 1, 3, 5, 7, 9.
                    int pass = 1;
                    int inc = 8;
                    int iline = 0;
                    for (int i = 0; i < this.frameHeight; ++i) {
                        int line = i;
                        if (this.interlaced) {
                            if (iline >= this.frameHeight) {
                                ++pass;
                                switch (pass) {
                                    case 2: {
                                        iline = 4;
                                        break;
                                    }
                                    case 3: {
                                        iline = 2;
                                        inc = 4;
                                        break;
                                    }
                                    case 4: {
                                        iline = 1;
                                        inc = 2;
                                        break;
                                    }
                                }
                            }
                            line = iline;
                            iline += inc;
                        }
                        // Rows below the logical screen are skipped.
                        if ((line += this.frameY) < this.screenHeight) {
                            int k = line * this.screenWidth;
                            final int dx = k + this.frameX;
                            int dlim = dx + this.frameWidth;
                            // Clips the row at the right edge of the screen so pixels don't spill
                            // into the next row.
                            if (k + this.screenWidth < dlim) {
                                dlim = k + this.screenWidth;
                            }
                            // The source offset always starts at the row's full width, so clipping
                            // only drops pixels at the row's end.
                            int sx = i * this.frameWidth;
                            k = dx;
                            while (k < dlim) {
                                final int index = this.indices[sx++] & 0xFF;
                                final int color = this.activeColorTable[index];
                                // Zero entries, the transparent colour or unset palette slots,
                                // leave the background pixel unchanged.
                                if (color != 0) {
                                    this.pixels[k] = color;
                                }
                                ++k;
                            }
                        }
                    }
                    // The alpha flag is false, so the finished frame is treated as fully opaque.
                    this.frameImage = Image.createRGBImage(this.pixels, this.screenWidth, this.screenHeight, false);
                    this.frames.addElement(new GifFrame(this.frameImage, this.delay));
                    if (this.hasTransparency) {
                        this.activeColorTable[this.transparentIndex] = save;
                    }
                    // Stores this frame's disposal, rectangle, image and background for the next
                    // frame's disposal step.
                    this.lastDisposal = this.disposal;
                    this.lastX = this.frameX;
                    this.lastY = this.frameY;
                    this.lastWidth = this.frameWidth;
                    this.lastHeight = this.frameHeight;
                    this.previousImage = this.frameImage;
                    this.savedBackgroundColor = this.backgroundColor;
                    // The next descriptor chooses its palette again, taking the global table
                    // unless it brings its own.
                    this.localColorTable = null;
                    // a next frame without a graphic control extension starts as the first one does
                    this.disposal = 0;
                    this.hasTransparency = false;
                    this.delay = 0;
                    continue;
                }
                // Any other block introducer is treated as corrupt data.
                default: {
                    this.error = 1;
                    continue;
                }
            }
        }
    }
    
    /**
     * Reads sub-blocks until a zero-length terminator or an error.
     */
    private void skipSubBlocks() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }
    
    private void skipLoopExtension() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }
    
    /**
     * Reads the 6-byte signature and checks only the "GIF" prefix, then the logical screen
     * descriptor and, if flagged, the global palette.
     */
    final void readHeader() {
        String id = "";
        for (int i = 0; i < 6; ++i) {
            id += (char)this.readByte();
        }
        if (!id.startsWith("GIF")) {
            this.error = 1;
            return;
        }
        this.screenWidth = this.readShort();
        this.screenHeight = this.readShort();
        final int packed = this.readByte();
        this.hasGlobalColorTable = ((packed & 0x80) != 0x0);
        this.globalColorTableSize = 2 << (packed & 0x7);
        this.backgroundIndex = this.readByte();
        // Pixel aspect ratio, read and ignored.
        this.readByte();
        if (this.hasGlobalColorTable && !this.hasError()) {
            this.globalColorTable = this.readColorTable(this.globalColorTableSize);
            // Without a global table the background colour stays at its previous value, 0 for a
            // new decoder.
            this.backgroundColor = this.globalColorTable[this.backgroundIndex];
        }
    }
    
    /**
     * Little-endian 16-bit read: bytes 0x40 then 0x01 give 0x0140, which is 320.
     */
    private int readShort() {
        return this.readByte() | this.readByte() << 8;
    }
}
