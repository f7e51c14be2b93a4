/*
 * Looks up app resources by name through the shared AppHub.hub instance: resource ids for arrays,
 * colors, drawables and mipmaps, string values, and typefaces loaded from an asset path. It also
 * offers a getter and a setter for a word list. Every call forwards its argument unchanged and
 * returns the hub's result.
 */
package com.welderex.framework.api

import android.graphics.Typeface
import welderex.hub.AppHub
import java.util.ArrayList

class WelderexAppResApi {
    companion object {
        /**
         * 查询数组 id
         */
        fun getArrayIdByName(resKey: String?): Int {
            return AppHub.hub.getArrayId(resKey)
        }
        
        /**
         * 查询颜色 id
         */
        fun getColorIdByName(resKey: String?): Int {
            return AppHub.hub.getColorId(resKey)
        }
        
        /**
         * 查询 drawable id
         */
        fun getDrawableIdByName(resKey: String?): Int {
            return AppHub.hub.getDrawableId(resKey)
        }
        
        
        /**
         * 查询 mipmap id
         */
        fun getMipmapIdByName(resKey: String?): Int {
            return AppHub.hub.getMipmapId(resKey)
        }
        
        /**
         * 通过 key 取string
         */
        fun getStringByName(resKey: String?): String? {
            return AppHub.hub.getStringRes(resKey)
        }
        
        
        /**
         * 获得 Typeface
         *
         * @param assetsFontPath 字体的路径
         *
         * @return 可能返回 null
         */
        fun getTypefaceByName(assetsFontPath: String?): Typeface? {
            return AppHub.hub.getFont(assetsFontPath)
        }
        
        fun getUwidQueue(): ArrayList<String> {
            return AppHub.hub.getWordList()
        }
        
        /**
         * Accepts a null list and forwards it as is, so what is stored for null is decided by the
         * hub.
         */
        fun setUwidQueue(list: List<String>?) {
            AppHub.hub.setWordList(list)
        }
    }
}
