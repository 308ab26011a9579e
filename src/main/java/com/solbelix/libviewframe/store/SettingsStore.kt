/*
 * Reads and writes app settings in one shared-preferences file, sp_settings, through getSpValue
 * and putSpValue, always with the application instance as context. Every read passes a default
 * that is returned when the key has never been written. The user-protocol and default-data flags
 * are only ever written as true, and nothing here resets them to false.
 */
package com.solbelix.libviewframe.store

import com.solbelix.libbasic.BaseApplication
import com.solbelix.libbasic.util.getSpValue
import com.solbelix.libbasic.util.putSpValue

object SettingsStore {

	private const val SP_SETTINGS = "sp_settings"
	private const val KEY_NIGHT_MODE = "night_mode"
	private const val KEY_WEB_TEXT_ZOOM = "key_web_text_zoom"
	private const val DEFAULT_WEB_TEXT_ZOOM = 100    //网页字体大小的默认百分比

	private const val READ_USER_PROTOCOL = "userProtocol"

	private const val INIT_DEFAULT_DATA = "initDefaultData"

	private const val  ACCOUNT_BOOK_ID="account_book_id"//默认账本




	var webTextZoom: Int
		get() = getSpValue(SP_SETTINGS, BaseApplication.instance, KEY_WEB_TEXT_ZOOM, DEFAULT_WEB_TEXT_ZOOM)
		set(value) = putSpValue(SP_SETTINGS, BaseApplication.instance, KEY_WEB_TEXT_ZOOM, value)

	/**
	 * Returns -1 when no night mode has been stored.
	 */
	var nightMode: Int
		get() = getSpValue(SP_SETTINGS, BaseApplication.instance, KEY_NIGHT_MODE, -1)
		set(value) = putSpValue(SP_SETTINGS, BaseApplication.instance, KEY_NIGHT_MODE, value)



	fun saveAccountBookId(accountBookId: String){
		putSpValue(SP_SETTINGS, BaseApplication.instance, ACCOUNT_BOOK_ID, accountBookId)
	}

   fun getAccountBookId():String{
    // Returns an empty string until saveAccountBookId has been called.
    return getSpValue(SP_SETTINGS, BaseApplication.instance, ACCOUNT_BOOK_ID,"")
   }



   /**
    * Marks default data as created; isInitDefaultData reads this flag and returns false before the
    * first call.
    */
   fun saveIsInitDefaultData(){
	   putSpValue(SP_SETTINGS, BaseApplication.instance, INIT_DEFAULT_DATA,true)

   }

   fun isInitDefaultData():Boolean{
	   return  getSpValue(SP_SETTINGS, BaseApplication.instance, INIT_DEFAULT_DATA,false)
   }


	/**
	 * 	是否同意协议
	 */
	fun isReadUserProtocol() = getSpValue(SP_SETTINGS, BaseApplication.instance, READ_USER_PROTOCOL,false)


	fun saveReadUserProtocol(){
          putSpValue(SP_SETTINGS, BaseApplication.instance, READ_USER_PROTOCOL,true)
	}




}
