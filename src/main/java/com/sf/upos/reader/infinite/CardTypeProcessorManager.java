/*
 * Picks which processor handles the card the reader presents. getCardTypeProcessor waits for a
 * card up to two times and returns the shared magnetic instance for type 0 and the chip instance
 * for type 1. Read errors are logged and retried; after two misses the base processor comes back,
 * whose process always throws. setBuildConfigDebug pushes the logging flag into all three shared
 * instances.
 */
package com.sf.upos.reader.infinite;

import android.util.Log;

import com.datecs.audioreader.AudioReader;

import java.io.IOException;

class CardTypeProcessorManager {
	
	private static final CardTypeProcessor ctDefaultProcessor = new CardTypeProcessor();
	private static final CardTypeProcessor ctMagneticProcessor = new CardTypeProcessorMagnetic();
	private static final CardTypeProcessor ctICCProcesor = new CardTypeProcessorICC();
	private static final String TAG = CardTypeProcessorManager.class.getSimpleName();
	
	private static boolean buildConfigDebug = false;
	
	private CardTypeProcessorManager(){
	}
	
	static void setBuildConfigDebug(boolean buildConfigDebug) {
		CardTypeProcessorManager.buildConfigDebug = buildConfigDebug;
		ctDefaultProcessor.setBuildConfigDebud(CardTypeProcessorManager.buildConfigDebug);
		ctMagneticProcessor.setBuildConfigDebud(CardTypeProcessorManager.buildConfigDebug);
		ctICCProcesor.setBuildConfigDebud(CardTypeProcessorManager.buildConfigDebug);
	}
	
	static CardTypeProcessor getCardTypeProcessor(final AudioReader reader, final int waitTime) throws IOException {
		
		if(buildConfigDebug)Log.d(TAG, "== getCardTypeProcessor() ==");
		
		// Any other card type also uses up an attempt, just as an IOException does.
		int maxAttempts = 2;
		int attemps = 0;
		
		do {
			try{
				//Esperando a que una tarjeta se presente
				AudioReader.CardInfo ci = reader.waitForCard(waitTime);
				if(buildConfigDebug)Log.d(TAG, "cardType --> " + ci.cardType);
				
				switch (ci.cardType) {
					case 0:
						return ctMagneticProcessor;
		
					case 1:
						return ctICCProcesor;
				}
			}catch(IOException ex){
				Log.e(TAG, ""+ex.getMessage());
			}
			
			attemps++;
		} while (attemps < maxAttempts);
					
		return ctDefaultProcessor;
	}
}
