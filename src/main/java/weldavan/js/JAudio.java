/*
 * Instance wrapper over the static IAudio calls for sound effects, voice, BGS and BGM. Each method
 * passes its arguments unchanged.
 */
package weldavan.js;

import meltera.rt.IAudio;

public class JAudio {

	/**
	 * Creating a JAudio calls IAudio.Init, so each new instance triggers that initialization.
	 */
	public JAudio() {
		IAudio.Init();
	}
	
	public void PalyerSE(String fileName,int v){
		IAudio.PalyerSE(fileName, v);
	}
	
	public void StopSE(){
		IAudio.StopSE();
	}

	public void PalyerVoice(String fileName,int v){
		IAudio.PalyerVoice(fileName, v);
	}

	public void StopVoice(){
		IAudio.StopVoice();
	}
	
	public void SetSEVoiceGame(int v){
		IAudio.SetSEVoiceGame(v);
	}

	public void StartBGS(String fileName,int voice){
		IAudio.StartBGS(fileName, voice);
	}
	public void StopBGS(){
		IAudio.StopBGS();
	}
	public void BgsFade(int time){
		IAudio.BgsFade(time);
	}
	public void SetBGSVolumeGame(int voice){
		IAudio.SetBGSVolumeGame(voice);
	}
	
	public void StartBGM(String fileNameString,int voice){
		IAudio.StartBGM(fileNameString, voice);
	}

	public void StopBGM(){
		IAudio.StopBGM();
	}

	public void BgmFade(int farme){
		IAudio.BgmFade(farme);
	}
	
	public void SetBgmVolumeGame(int voice){
		IAudio.SetBgmVolumeGame(voice);
	}
	
	public void update(){
		IAudio.update();
	}
}
