/*
 * Base card processor: its process rejects every card, and subclasses override it while reusing
 * the logging flag set through setBuildConfigDebud.
 */
package com.sf.upos.reader.infinite;

import com.datecs.audioreader.AudioReader;
import com.sf.connectors.ISwitchConnector;
import com.sf.upos.reader.HALReaderCallback;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

class CardTypeProcessor {
	
	/**
	 * Gates debug logging in subclasses; false until setBuildConfigDebud is called.
	 */
	protected boolean buildConfigDebug;
	
	public CardTypeProcessor(){
	}
	
	public TransactionDataResult process(final ISwitchConnector swConn, final AudioReader reader, final TransactionDataRequest tdr, final HALReaderCallback cb){
		// The manager hands out a plain instance of this class when no card type matches, so the
		// caller gets this RuntimeException.
		throw new RuntimeException("CardType not supported");
	}
	
	public void setBuildConfigDebud(boolean buildConfigDebug) {
		this.buildConfigDebug = buildConfigDebug;
	}
}
