/*
 * Defines the base for smart card readers: subclasses supply connecting, selecting, reading,
 * crypto and hashing, while this class holds the shared limits, the error code and the transport.
 * readBinary is the one shared card read: it validates the offset, calls the subclass's
 * selectFile, builds a READ BINARY APDU, exchanges it over the transport and appends the reply to
 * the caller's list. setTransport must run before readBinary, or every read fails at once.
 */
package com.cyletra.eid.sdk.card;

import com.cyletra.eid.sdk.data.ResponseData;
import com.cyletra.eid.sdk.data.eiduai.CardDataUtil;
import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.transport.CardTransport;
import com.cyletra.eid.sdk.util.ByteUtil;

import java.util.ArrayList;

public abstract class SmartCardReader {
    public CardChannel channel;
    /**
     * Updated by readBinary and the three validators, so callers can inspect the cause after a
     * nonzero return.
     */
    public long lastError = 0;   //最后一次错误码
    /**
     * rangeMin and rangeMax are inclusive bounds used only by isInRange.
     */
    protected long rangeMin = 0;
    protected long rangeMax = 0;
    protected long lengthLimit = 0;
    protected long offsetLimit = 0; 
    protected long bufferLimit = 0;
    protected int retryCount = 0;  
    protected long cardId = 0;
    protected int status = 0;
    protected CardTransport transport = null;  //传输模块
    
    /**
     * 连接卡片设备
     */
    public abstract long connect(boolean forUpdate);
    /**
     * 选择应用
     */
    public abstract long selectApplication(String aid, CardDataUtil.FlaggedCount flaggedCount);
    /**
     * 选中相应的文件
     */
    public abstract long selectFile(int ptrlv);

    public abstract long selectDevice(CardDataUtil.FileRecord info);
    /**
     * 读取相应的数据
     */
    public abstract long readData(int id, int offset, int length, ArrayList<Byte> result);
    /**
     * 读取文件
     */
    public abstract long readFile(int id, ArrayList<Byte> result);
    /**
     * 非对称算法
     */
    public abstract long asymmetricCrypt(Constants.TEID_ASYMMERTIC_ALG algType, int zone, ArrayList<Byte> inputData, ArrayList<Byte> result);
    /**
     * 哈希
     */
    public abstract long hashData(Constants.TEID_HASH_ALG algType, int size, ArrayList<Byte> inputData, ResponseData result);
    
    /**
     *  读取卡片的数据
     */
    protected final long readBinary(int fileId, int offset, ArrayList<Byte> data) {
        // Zero byte used both as the class byte and as Le.
        final byte u = 0;
        long ret = 0;
        
        // A missing transport is the only failure detected before any limit check.
        if (null == transport) {
            ret = 3759341593L;
            lastError = ret;
            return ret;
        }
        // The offset is compared against lengthLimit; isLengthValid already stores the same code
        // in lastError on failure.
        if (!isLengthValid(offset)){
            ret = 3759144990L;
            return ret;
        }
        
        // The file must be selected first so READ BINARY reads from it.
        ret = selectFile(fileId);
        if (0L != ret) {
            return ret;
        }
        // prepare ADPU
        byte p1 = (byte)(offset >> 8 & 0xFF);
        byte p2 = (byte)(offset & 0xFF);
        byte le = u;
        byte INS_READ_BIN = (byte) 0xB0;
        ApduCommand apdu = new ApduCommand(cardId,ApduCommand.DeviceType.EID_SMARTCARD);
        apdu.setHeader(u, INS_READ_BIN, p1, p2, new byte[]{le});
        ResponseData rspData = new ResponseData();
        ResponseData rspSw = new ResponseData();
        // exchange
        ret = transport.exchange(apdu.toBytes(), rspData, rspSw);
        if (ret != 0L) {
            lastError = ret;
            return lastError;
        }
        // check SW
        int sw = ByteUtil.decode(rspSw.bytes);
        // A non-9000 status word is folded into the error code, e.g. 0x6A82 becomes 0xE0106A82.
        if (sw != 0x9000) {
            ret = sw | 0xE0100000L;
            lastError = ret;
            return lastError;
        }
        // copy output
        if (null != rspData.bytes) for (int i = 0; i < rspData.bytes.length; i++) {
            data.add(rspData.bytes[i]);
        }
        return 0;
    }
    
    
    public abstract long reset(boolean flag);
    
    protected final void setTransport(CardTransport transport)
    {
        this.transport = transport;
    }
    
    /**
     * Both bounds are inclusive; only a failure changes lastError.
     */
    protected final boolean isInRange(long leng)
    {
          if ((leng >= this.rangeMin) && (leng <= this.rangeMax)) {  
              return true;
            } else {  
              this.lastError = 3759144989L;  
            }
          return false;
    }
    
    protected final boolean isLengthValid(long leng)
    {
          if (leng > this.lengthLimit) {  
              this.lastError = 3759144990L;  
              return false;
            } 
          return true;
    }
    
    protected final boolean isOffsetValid(long offset) {  
          if (offset > this.offsetLimit) {  
              this.lastError = 3759144973L;  
              return false;
            } else {  
              return true;  
            }
    }  
}
