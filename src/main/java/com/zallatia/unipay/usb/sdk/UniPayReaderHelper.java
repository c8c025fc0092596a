/*
 * Drives a USB card reader. It frames commands, opens and closes the link, polls for swipes on a
 * background thread and decodes swipe packets into Encrypted_CardData. The usual path is
 * startMonitorDevice, then open, which does a handshake and starts ReceiverThread, then
 * startSwipeCard; the thread then reads swipe bytes and hands them to the UniPayReaderMsg
 * listener. Volatile flags shared with the thread control it: m_bOther ends its loop and m_bRead
 * switches polling on and off. The OnReceiveDeviceState callbacks at the end track readiness,
 * close or reopen the link, and start CheckDeviceThread to retry init.
 */
package com.zallatia.unipay.usb.sdk;

import android.content.Context;

import com.zallatia.unipay.usb.UniPayReaderMsg;

public class UniPayReaderHelper implements OnReceiveDeviceState{
    private static final String TAG = "UniPayReaderHelper";
    
    /**
     * True between a successful open() and a successful close(); open, close and sendCommand check
     * it first.
     */
    private volatile boolean m_bOpen = false;
    /**
     * Stop flag for ReceiverThread's loop; it also makes sendCommand return null. open clears it,
     * while close and stopMonitorDevice set it.
     */
    private volatile boolean m_bOther = false;
    /**
     * Polling switch for ReceiverThread. It is cleared after each received swipe, so every
     * startSwipeCard call yields at most one swipe.
     */
    private volatile boolean m_bRead = false;
    /**
     * Keeps CheckDeviceThread retrying init while true; stopMonitorDevice clears it to end that
     * loop.
     */
    private boolean m_bCheck = false;
    private boolean m_bDeviceReady = false;
    private boolean m_bDownloading = false;
    private UniPayReaderMsg m_ReListener = null;
    private ReceiverThread mReceiverThread = null;
    private CheckDeviceThread mCheckDeviceThread = null;
    /**
     * Scratch buffer for framed commands; LRC writes up to len+6 bytes into it.
     */
    byte[] s_cmd = new byte[3*1024];
    /**
     * Single read buffer used by open, sendCommand, onScreenOn and ReceiverThread, so a reply from
     * one can overwrite another's.
     */
    byte[] buff = new byte[1024];
    private UsbController m_UsbCon = null;

    Encrypted_CardData cData = null;
    String mFile = null;
    private boolean saveLog = true; 
    
    public UniPayReaderHelper(UniPayReaderMsg reListener, Context mContext){
        // Passes this helper, which implements the device-state callbacks below, to the controller
        // along with the listener.
        m_UsbCon = new UsbController(mContext, reListener, this, 2765, 0x3110);//vendor id 2765, product id 0x3110
        m_ReListener = reListener;
        mReceiverThread = null;
        cData = null;
        m_bRead = false;
        m_bOther = false;
        m_bOpen = false;
        m_bCheck = true;
        m_bDeviceReady = false;
        m_bDownloading = false;
    }
    
    public boolean startMonitorDevice(){
        m_bOther = false;
        m_bCheck = true;
        m_UsbCon.registerReceiver();
        // Returns the controller's init result for mode 1; the receiver is registered first.
        return m_UsbCon.init((byte) 1);
    }
    
    public void stopMonitorDevice(){
    	m_bOther = true;
        m_bCheck = false;
    	m_UsbCon.unregisterReceiver();
    	// The 200 ms pause gives ReceiverThread and CheckDeviceThread time to see the cleared
    	// flags and leave their loops.
    	SleepE(200);
    }
   
    /**
     * Returns 3 if already open, 1 after a good handshake with the receiver thread started, and 0
     * otherwise, in which case the controller is closed again.
     */
    public int open(){
    	if(m_bOpen){
    		return 3;
    	}
    	
		int packetLen = 3;
		s_cmd[0] = 0x78;
		s_cmd[1] = 0x46;
		s_cmd[2] = 0x01;
		// Wraps the 3 payload bytes in place, so len becomes 9.
		int len = LRC(s_cmd, packetLen);
		if(m_UsbCon.open()){
			m_UsbCon.write(s_cmd, len);
			int readLen = 0;
			// Polls up to 8 times with 5 ms between reads, about 40 ms in all, and stops at the
			// first non-empty read.
			for(int i=0; i<1*8; i++){
				SleepE(5);
				readLen = m_UsbCon.read(buff);
				if(readLen > 0){
					break;
				}
			}
			if(readLen > 0){
				byte[] tempResp = new byte[readLen];
				System.arraycopy(buff, 0, tempResp, 0, readLen);
				if(saveLog)UMLog.w(TAG, "Xpress_OpenHid,res="+Common.getHexStringFromBytes(tempResp));
			}
			// A reply counts as success only when its fourth byte, the first after the 3-byte
			// frame header, is 0x06.
			if((readLen>0) && (buff[3]==0x06)){
				m_bOther = false;
				mReceiverThread = new ReceiverThread();
				mReceiverThread.start();
				m_bOpen = true;
				return 1;
			}
		}
		m_UsbCon.close();
		return 0;
    }
    
    /**
     * Returns 2 if not open, 0 if the controller fails to close (m_bOpen then stays true), and 1
     * on success.
     */
    public int close(){
    	if(!m_bOpen){
    		return 2;
    	}
		
		if(mReceiverThread != null){
			m_bOther = true;
			m_bRead = false;
			// Waits 500 ms so the thread's loop can see m_bOther and exit. An interrupt raised
			// during one of its sleeps is swallowed by SleepE, after which the loop ends on the
			// flag.
			SleepE(500);
			if(mReceiverThread.isAlive()){
				mReceiverThread.interrupt();
				SleepE(500);
				// The thread reference is cleared only in this branch; a thread that has already
				// ended stays referenced until the next open.
				mReceiverThread = null;
			}
		}
		if(!m_UsbCon.close()){
			return 0;
		}
		m_bOpen = false;
		return 1;
	}
    
    /**
     * Returns the raw reply, or null while downloading, not open, stopped, or when no reply
     * arrives. The command must already be framed, because it is written as given.
     */
    public byte[] sendCommand(byte[] command){
        if(m_bDownloading){
            return null;
        }
        if(!m_bOpen){
            return null;
        }
        
        byte[] resData = null;
        if(m_bOther){
            return null;
        }
        m_bRead = false;
        // Clearing m_bRead and waiting 500 ms keeps ReceiverThread from reading the shared buffer
        // during the exchange. Swiping stays off afterwards until startSwipeCard is called again.
        SleepE(500);
        if(saveLog)UMLog.w(TAG, "sendCommand,command="+Common.getHexStringFromBytes(command));
        int readLen = m_UsbCon.write(command, command.length);
        // Up to 5 reads 100 ms apart; the first read happens right after the write, with no delay.
        for(int i=0; i<5; i++){
            readLen = m_UsbCon.read(buff);
            if(readLen > 0){
                break;
            }
            SleepE(100);
        }
        if(readLen > 0){
            resData= new byte[readLen];
            System.arraycopy(buff, 0, resData, 0, readLen);
            if(saveLog)UMLog.w(TAG, "read,res length="+readLen);
            m_bRead = false;
            return resData;
        }
        m_bRead = false;
        return null;
    }
    
    /**
     * Only sets the polling flag and notifies the listener; it always returns true and does not
     * talk to the device.
     */
    public boolean startSwipeCard(){
    	m_bRead = true;
    	m_ReListener.onReceiveMsgToSwipeCard();
    	return true;
    }

    public void stopSwipeCard(){
        m_bRead = false;
    }
    
    public boolean isSwipeCardRunning(){
        return m_bRead;
    }
    
    /**
     * Byte 3 is the card type, byte 4 the error flags, bytes 5 to 7 the track lengths, byte 8 the
     * presence flags and byte 9 the encryption flags. Plain track data starts at byte 10. cData is
     * replaced before any check, so a rejected packet leaves an empty record behind.
     */
    public void parseCardData(byte[] deviceResponse){
		PostCardDataParse paseredCardData = new PostCardDataParse();
		int length = deviceResponse.length;
		
		cData = new Encrypted_CardData();
		
		if(length < 10){//invalid data packet
			return;
		}
		
		int track1Length = deviceResponse[5] & 0xFF;
		int track2Length = deviceResponse[6] & 0xFF;
		int track3Length = deviceResponse[7] & 0xFF;
		
		cData.cardType = deviceResponse[3];
		
		cData.codeStatus = 0x00;
		byte parserErrorFlag = deviceResponse[4];
		int track1Error = parserErrorFlag & 0x01;
		int track2Error = parserErrorFlag & 0x02;
		int track3Error = parserErrorFlag & 0x04;
		int track1ErrorFlag = parserErrorFlag & 0x08;
		int track2ErrorFlag = parserErrorFlag & 0x10;
		int track3ErrorFlag = parserErrorFlag & 0x20;
		
		// For each track whose flag bit (0x08, 0x10, 0x20) is set, the matching codeStatus bit is
		// set when its error bit is clear. For example, 0x08 gives codeStatus 0x01, while 0x09
		// leaves it at 0.
		if(track1ErrorFlag == 0x08){
			cData.codeStatus = (byte)(cData.codeStatus | ((track1Error == 0x01)?0x00:0x01));
		}
		if(track2ErrorFlag == 0x10){
			cData.codeStatus = (byte)(cData.codeStatus | ((track2Error == 0x02)?0x00:0x02));
		}
		if(track3ErrorFlag == 0x20){
			cData.codeStatus = (byte)(cData.codeStatus | ((track3Error == 0x04)?0x00:0x04));
		}
		
		// plain track data is present only for the tracks flagged in byte 8
		int track1DataLength = track1Length;
		int track2DataLength = track2Length;
		int track3DataLength = track3Length;
		byte bV = deviceResponse[8];
		if((bV&0x01) != 0x01){
			track1DataLength = 0;
		}
		if((bV&0x02) != 0x02){
			track2DataLength = 0;
		}
		if((bV&0x04) != 0x04){
			track3DataLength = 0;
		}
	
		cData.track1DataLength = track1DataLength;
		cData.track2DataLength = track2DataLength;
		cData.track3DataLength = track3DataLength;
		
		int track1Offset = 10;
		int track2Offset = track1Offset + track1DataLength;
		int track3Offset = track2Offset + track2DataLength;
		int offsetBeforeEncrypted = track3Offset + track3DataLength;
		// Rejects packets shorter than the plain data they announce. The next check rejects
		// lengths larger than the fixed track arrays in cData.
		if(length < offsetBeforeEncrypted){//invalid data packet
			return;
		}
		if(track1DataLength > cData.track1Data.length ||
				track2DataLength > cData.track2Data.length ||
				track3DataLength > cData.track3Data.length){//invalid data packet
			return;
		}
		byte[] track1TmpData = new byte[track1DataLength];
		byte[] track2TmpData = new byte[track2DataLength];
		
		for(int i=0; i<track1DataLength; i++){
			cData.track1Data[i] = deviceResponse[10 + i];
			track1TmpData[i] = deviceResponse[10 + i];
		}
		if(track1DataLength>0){
		    // As signed Java bytes, -128 and -127 are the type bytes 0x80 and 0x81; 0x81 takes the
		    // AAMVA parsers.
		    if((cData.cardType == -128) || 
		        (cData.cardType == 1) ||
		        (cData.cardType == 2) || 
		        (cData.cardType == 3) || 
		        (cData.cardType == 4)){
		        paseredCardData.parseTrack1(track1TmpData);
		    }
		    if(cData.cardType == -127){
                paseredCardData.parseAAMVATrack1(track1TmpData);
            }
		}
		for(int i=0; i<track2DataLength; i++){
			cData.track2Data[i] = deviceResponse[track2Offset + i];
			track2TmpData[i] = deviceResponse[track2Offset + i];
		}
		if(track2DataLength>0){
		    if((cData.cardType == -128) || 
                    (cData.cardType == 1) ||
                    (cData.cardType == 2) || 
                    (cData.cardType == 3) || 
                    (cData.cardType == 4)){
                paseredCardData.parseTrack2(track2TmpData);
            }
		    
            if(cData.cardType == -127){
                paseredCardData.parseAAMVATrack2(track2TmpData);
            }
		}
		
		// Name, expiry and redacted number come from the parsers; they keep whatever
		// PostCardDataParse holds when no track was parsed.
		cData.cardHolderName = paseredCardData.cardHolderName;
		cData.expiryDate = paseredCardData.expirationDate;
		cData.redactedNumber = paseredCardData.redactedNum;
		
		for(int i=0; i<track3DataLength; i++){
			cData.track3Data[i] = deviceResponse[track3Offset + i];
		}
		
		// type 1 uses 8-byte blocks, type 2 uses 16-byte blocks
		if((deviceResponse[8]&0x10) == 0)
			cData.encryptedType = 1;
		else
			cData.encryptedType = 2;
	
		byte encryptFlag = deviceResponse[9];
		int encryptDataFlag = encryptFlag&0x07;//encrypt tracks
		if(encryptDataFlag == 0){
		    cData.encryptedType = 0;
		}
		cData.track1EncryptedData = "";
		cData.track2EncryptedData = "";
		cData.track3EncryptedData = "";
		if(encryptDataFlag > 0){
		    int encryptedLenTrack1;
	        int encryptedLenTrack2;
	        int encryptedLenTrack3;
	        
            if((encryptFlag & 0x01) == 0x01){//support encryption for track1
                if(cData.encryptedType==1){
                    // Encrypted length rounds the full track length up to the block size; 37 bytes
                    // gives 40 with 8-byte blocks and 48 with 16-byte blocks. The full length is
                    // used here, not the plain length, which may be 0.
                    encryptedLenTrack1 = (track1Length%8)==0?track1Length:(track1Length/8+1)*8;
                }else{
                    encryptedLenTrack1 = (track1Length%16)==0?track1Length:(track1Length/16+1)*16;
                }
            }else{
                encryptedLenTrack1 = 0;
            }
            
            if((encryptFlag & 0x02) == 0x02){//support encryption for track2
                if(cData.encryptedType==1){
                    encryptedLenTrack2 = (track2Length%8)==0?track2Length:(track2Length/8+1)*8;
                }else{
                    encryptedLenTrack2 = (track2Length%16)==0?track2Length:(track2Length/16+1)*16;
                }
            }else{
                encryptedLenTrack2 = 0;
            }
            
            if((encryptFlag & 0x04) == 0x04){//support encryption for track3
                if(cData.encryptedType==1){
                    encryptedLenTrack3 = (track3Length%8)==0?track3Length:(track3Length/8+1)*8;
                }else{
                    encryptedLenTrack3 = (track3Length%16)==0?track3Length:(track3Length/16+1)*16;
                }
            }else{
                encryptedLenTrack3 = 0;
            }
            
            // Running end offsets of each encrypted track, used to flag which tracks run past the
            // packet.
            int track1EncryptedLenInPacket = offsetBeforeEncrypted + encryptedLenTrack1;
            int track2EncryptedLenInPacket = track1EncryptedLenInPacket + encryptedLenTrack2;
            int track3EncryptedLenInPacket = track2EncryptedLenInPacket + encryptedLenTrack3;
            int offset = offsetBeforeEncrypted + encryptedLenTrack1 + encryptedLenTrack2 + encryptedLenTrack3;
            
            // Encrypted data is read only when the packet covers all encrypted blocks.
            // Otherwise each track whose blocks end beyond the packet is flagged in codeStatus
            // with 0x08, 0x10 or 0x20.
            if(length >= offset){
                // Each encrypted track is stored as uppercase hex, two characters per byte, in
                // track order right after the plain data.
                String temp = new String("");
                for(int i=0; i<encryptedLenTrack1; i++){
                    temp = temp + String.format("%02X", deviceResponse[offsetBeforeEncrypted + i]);
                }
                cData.track1EncryptedData = temp;
                temp = "";
                for(int i=0; i<encryptedLenTrack2; i++){
                    temp = temp + String.format("%02X", deviceResponse[offsetBeforeEncrypted + encryptedLenTrack1 + i]);
                }
                cData.track2EncryptedData = temp;
        
                temp = "";
                for(int i=0; i<encryptedLenTrack3; i++){
                    temp = temp + String.format("%02X", deviceResponse[offsetBeforeEncrypted + encryptedLenTrack1 + encryptedLenTrack2 + i]);
                }
                cData.track3EncryptedData = temp;
                
                // skip the 20-byte blocks flagged in bits 3..5 of the encrypt flag
                int offset1 = offset;
                offset1 += ((encryptFlag&0x08) == 0x08)?20:0;
                offset1 += ((encryptFlag&0x10) == 0x10)?20:0;
                offset1 += ((encryptFlag&0x20) == 0x20)?20:0;
                
                // A 10-byte serial follows when bit 0x80 of byte 8 is set and the packet holds it;
                // it is appended as hex and moves offset1 past it.
                if(((deviceResponse[8] & 0x80) == 0x80) && (length >= offset1 + 10)){
                    for(int i=0; i<10; i++){
                        cData.serialNumber += String.format("%02X", deviceResponse[offset1 +i]);
                    }
                    offset1 += 10;
                }else{
                    cData.serialNumber = "";
                }
                
                if((encryptFlag & 0x80) == 0x80){
                    // The KSN is read from offset1 only when the packet is longer than offset1+10;
                    // otherwise it is cleared and codeStatus gets 0x40.
                    if(deviceResponse.length > offset1+10){
                        for(int i=0; i<10; i++){
                            cData.trackKSN += String.format("%02X", deviceResponse[offset1 + i]);
                        }
                    }else{
                        cData.trackKSN = "";
                        cData.codeStatus |= 0x40; 
                    }
                }
            }else{//invalid packet
                // Keeps the earlier track error bits and adds one bit for each encrypted track
                // that ends beyond the packet.
                byte errorCode = cData.codeStatus;
                if(track1EncryptedLenInPacket > length){
                    errorCode |= 0x08;
                }
                if(track2EncryptedLenInPacket > length){
                    errorCode |= 0x10;
                }
                if(track3EncryptedLenInPacket > length){
                    errorCode |= 0x20;
                }
                cData.codeStatus = errorCode;
            }
		}else{
		    // Without encrypted tracks, serial and KSN follow the plain data directly, with the
		    // same length checks as above.
		    byte errorCode = cData.codeStatus;
            
            int offset1 = offsetBeforeEncrypted;

            if(((deviceResponse[8] & 0x80) == 0x80) && (length >= offset1 + 10)){
                for(int i=0; i<10; i++){
                    cData.serialNumber += String.format("%02X", deviceResponse[offset1 + i]);
                }
                offset1 += 10;
            }

            int KSNIncluded = 0;
            if((encryptFlag&0x80) == 0x80){
                if(deviceResponse.length > offset1+10){
                    KSNIncluded = 10;
                    for(int i=0; i<KSNIncluded; i++){
                        cData.trackKSN += String.format("%02X", deviceResponse[offset1 + i]);
                    }
                }else{
                    cData.trackKSN = "";
                    errorCode |= 0x40;
                }
            }
            
	        cData.codeStatus = errorCode;
		}
    }
    
    /**
     * Swallows every exception, including interrupts, so a sleeping thread carries on and relies
     * on its flags to stop.
     */
    private static void SleepE(long ms){
			try{
				Thread.sleep(ms);
			}catch(Exception e){
				System.out.println("Exceptoin happen");
				System.err.print(e);  
			}
	}
	
    /**
     * Frames data in place. It shifts the payload right by 3, writes 0x02 and a little-endian
     * length, then appends an XOR check byte, the low byte of the sum and 0x03, and returns len+6.
     * The array needs len+6 bytes. The loop runs backwards so the shift never overwrites bytes it
     * has not read yet.
     */
    public int LRC(byte[] data, int len){
		int lrc = 0;
		int sum = 0;
        for (int i = len - 1; i >= 0; i--) {
            lrc = lrc ^ (data[i] & 0xFF);
            sum += (data[i] & 0xFF);
            data[i + 3] = data[i];
        }
        data[0] = 0x02;
        data[1] = (byte) (len % 256);
        data[2] = (byte) (len / 256);
        data[len + 3] = (byte) (lrc & 0xFF);
        data[len + 4] = (byte) (sum & 0xFF);
        data[len + 5] = 0x03;
		len = len + 6;
		return len;
	}
    
	/**
	 * Runs until m_bOther is set. While m_bRead is true it reads swipe data about every 200 ms
	 * (two 100 ms sleeps), and otherwise it idles at 100 ms.
	 */
	private class ReceiverThread extends Thread{
		public void run(){		
		    int m_CountLog = 0;
			while(!m_bOther){
				if (m_bRead) {
	                SleepE(100);
	                // Checked again after the sleep so a sendCommand or stopSwipeCard in the
	                // meantime cancels this read.
	                if(m_bRead){
	                    m_CountLog++;
	                    // Logs once per 11 polls to limit log volume.
	                    if(m_CountLog > 10){
	                        m_CountLog = 0;
	                        if(saveLog)UMLog.w(TAG, "ReceiverThread, to read.");
	                    }
	                    int readLen = m_UsbCon.readMSR(buff);
	                    if(readLen > 0){
	                        try{
	                            byte[] swipeData = null;
	                            m_bRead = false;
	                            swipeData = new byte[readLen];
	                            System.arraycopy(buff, 0, swipeData, 0, readLen);
	                            if(saveLog)UMLog.w(TAG, "ReceiverThread(swipe card),read len="+swipeData.length);
	                            // The first byte is passed to the listener separately and the rest
	                            // as the response; a one-byte read gives an empty response.
	                            byte[] deviceResp = new byte[swipeData.length - 1];
	                            System.arraycopy(swipeData, 1, deviceResp, 0, deviceResp.length);
	                            m_ReListener.onReceiveMsgCardData(swipeData[0], deviceResp);
	                        }catch (Exception e) {
	                            e.printStackTrace();
	                            // On any failure, swipe polling is switched off and the thread
	                            // ends; m_bOpen stays true.
	                            this.close();
	                            return;
	                        }
	                    }
	                }
				}
				SleepE(100);
			}
		}
	   
		public void close(){
		    try{
		        m_bRead = false;
		    }catch (Exception e){}
		}
		
	}
	/**
	 * 检测设备
	 *
	 */
	private class CheckDeviceThread extends Thread{
		boolean res = false;
		public void run(){
	        SleepE(300);
            // After a 300 ms delay, retries init in mode 0 every 2 s until it succeeds or m_bCheck
            // is cleared.
            while (!res && m_bCheck && m_UsbCon != null) {
                res = m_UsbCon.init((byte) 0);
                SleepE(2000);
            }
		}
	}
	
	@Override
    public void onScreenOn() {
        // Acts only when open, ready and not downloading. It sends a probe and expects 0x06 in the
        // fourth reply byte, otherwise it reopens the link twice at most and then falls back to
        // init mode 1.
        if(m_bOpen && m_bDeviceReady && !m_bDownloading){
            m_bRead = false;
            SleepE(300);
            int packetLen = 3;
            s_cmd[0] = 0x78;
            s_cmd[1] = 0x16;
            s_cmd[2] = 0x00;
            int len = LRC(s_cmd, packetLen);
            m_UsbCon.write(s_cmd, len);
            int readLen = 0;
            // Five reads back to back with no delay between them.
            for(int i=0; i<5; i++){
                readLen = m_UsbCon.read(buff);
                if(readLen > 0){
                    break;
                }
            }
            if((readLen>0) && (buff[3]==0x06)){
                return;
            }
            close();
            SleepE(300);
            if(open() != 1){
                close();
                SleepE(300);
                if(open() != 1){
                    close();
                    m_UsbCon.init((byte) 1);
                    return;
                }
            }
        }
    }

    @Override
    public void onDeviceDetached() {
        m_bDeviceReady = false;
        // While downloading, only the controller is closed and re-initialised in mode 1. Otherwise
        // the full close runs, stopping the receiver thread, before init mode 2.
        if(m_bOpen){
            SleepE(300);
            if(m_bDownloading){
                m_UsbCon.close();
                m_UsbCon.init((byte) 1);
            }else{
                this.close();
                m_UsbCon.init((byte) 2);
            }
        }else{
            m_UsbCon.close();
            m_UsbCon.init((byte) 2);
        }
    }

    @Override
    public void onDeviceReady() {
        m_bDeviceReady = true;
    }

    @Override
    public void onDeviceNotFind() {
        m_bDeviceReady = false;
        if(m_bOpen){
            if(m_bDownloading){
                m_bDownloading = false;
            }else{
                this.close();
            }
        }
        // A new retry thread starts on each call, even if an earlier one is still running.
        mCheckDeviceThread = new CheckDeviceThread();
        mCheckDeviceThread.start();
    }

    @Override
    public void onDeviceNotPermission() {
        m_bDeviceReady = false;
        // Same teardown as onDeviceNotFind, but no retry thread is started.
        if(m_bOpen){
            if(m_bDownloading){
                m_bDownloading = false;
            }else{
                this.close();
            }
        }
    }

    @Override
    public boolean onDownloadingState() {
        return m_bDownloading;
    }
}
