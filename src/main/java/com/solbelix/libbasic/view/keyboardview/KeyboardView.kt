/*
 * Provides a custom on-screen keyboard that an Activity shows in a PopupWindow pinned to the
 * bottom of its window. The keyboard has two panels stacked in one FrameLayout: a numeric panel
 * and a full letter panel. Whichever panel is visible depends on showKeyboardType, the Abc and
 * digit switch keys, and setShowKeyboardType. Character and delete keys in both panels send their
 * clicks to one shared KeyBoardListener, which gets the caps and password flags from this class.
 * showPopupWindow or resetFocusView must set the target EditText first; the close and confirm keys
 * dismiss the popup, and every show and dismiss is reported to the state listener.
 */
package com.solbelix.libbasic.view.keyboardview

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.solbelix.libbasic.R
import com.solbelix.libbasic.view.keyboardview.listener.KeyBoardListener
import com.solbelix.libbasic.view.keyboardview.listener.KeyBoardStateChangeListener
import com.solbelix.libbasic.view.keyboardview.utils.dp2Px
import java.util.Locale

/**
 * showKeyboardType is read once during construction to choose the first visible panel. After that,
 * it is overwritten by the Abc key, the digit key and setShowKeyboardType.
 */
class KeyboardView constructor(/** 关联的Activity */var activity: Activity, private var showKeyboardType: Int = 0 /*0-数字键盘，1-英文键盘，2-精简版数字键盘*/) {

    /**
     * Property initializers run in declaration order before the init block, so this value is ready
     * when initPopupWindow uses it. Example: a 2400 px tall screen gives (2400 / 2.5).toInt() =
     * 960 px of popup height.
     */
    private val defaultHeight: Int = (getScreenHeight() / 2.5).toInt()

    private lateinit var popupWindow: PopupWindow
    private lateinit var rootFullKeyView: View
    /**
     * This stays null until showPopupWindow or resetFocusView is called, so a long press on either
     * delete key does nothing before then.
     */
    private var edit: EditText? = null
    /**
     * onKeyShift flips this value, and the shift click handler copies it into keyBoardListener.
     * Assigning it from outside changes neither the key labels nor the listener.
     */
    var isCapsLock = false                                                                                         //是否大写锁定
    private var isEnableFullKeyboard = false                                                                       //是否开启全键盘切换

    private var onConfirmClickListener: OnConfirmClickListener? = null
    private var onKeyboardClickListener: OnKeyboardClickListener? = null
    private var keyBoardStateChangeListener: KeyBoardStateChangeListener? = null
    /**
     * One instance is shared by the digit, letter, line and delete keys of both panels, so its
     * isCapsLock and isInputPassword flags apply to whichever panel is showing.
     */
    private val keyBoardListener = KeyBoardListener()

    private lateinit var popupWindowView: FrameLayout                                                               //弹窗根布局

    /**
     * 数字键盘按键
     */
    private lateinit var rootNumberKeyView: ConstraintLayout
    private lateinit var keyConfirm: TextView                                                                       //确认键
    private lateinit var keyAbc: TextView                                                                           //字母键盘切换键
    private lateinit var keyClose: ImageView                                                                        //收起键

    /**
     * 全键盘的按键
     */
    private lateinit var fullKeyQ: TextView
    private lateinit var fullKeyW: TextView
    private lateinit var fullKeyE: TextView
    private lateinit var fullKeyR: TextView
    private lateinit var fullKeyT: TextView
    private lateinit var fullKeyY: TextView
    private lateinit var fullKeyU: TextView
    private lateinit var fullKeyI: TextView
    private lateinit var fullKeyO: TextView
    private lateinit var fullKeyP: TextView
    private lateinit var fullKeyA: TextView
    private lateinit var fullKeyS: TextView
    private lateinit var fullKeyD: TextView
    private lateinit var fullKeyF: TextView
    private lateinit var fullKeyG: TextView
    private lateinit var fullKeyH: TextView
    private lateinit var fullKeyJ: TextView
    private lateinit var fullKeyK: TextView
    private lateinit var fullKeyL: TextView
    private lateinit var fullKeyZ: TextView
    private lateinit var fullKeyX: TextView
    private lateinit var fullKeyC: TextView
    private lateinit var fullKeyV: TextView
    private lateinit var fullKeyB: TextView
    private lateinit var fullKeyN: TextView
    private lateinit var fullKeyM: TextView
    private lateinit var fullKeyClose: ImageView
    private lateinit var fullKeyDigit: TextView
    private lateinit var fullKeyShift: ImageView
    /**
     * Unlike the other letter-panel views, this one is nullable, so the confirm setters write to
     * it through safe calls.
     */
    private var fullKeyConfirm: TextView? = null

    /**
     * 收起键盘监听
     */
    private val closeClickListener = View.OnClickListener {
        onKeyboardClickListener?.onKeyboardClick()                                                 //按键点击回调
        dismissPopupWindow()
    }

    /**
     * 确认键监听
     */
    private val confirmClickListener = View.OnClickListener {
        onKeyboardClickListener?.onKeyboardClick()                                                 //按键点击回调
        dismissPopupWindow()
        onConfirmClickListener?.onConfirmClick()
    }

    /**
     * The order is required: initKeyBoardBtn looks up views inside popupWindowView, which
     * initPopupWindow creates. If the Activity implements OnKeyboardClickListener it is registered
     * automatically; otherwise an error is logged and click callbacks stay null until
     * setOnKeyboardClickListener is called.
     */
    init {
        initPopupWindow(activity)
        initKeyBoardBtn()

        if (activity is OnKeyboardClickListener) {
            setOnKeyboardClickListener(activity as OnKeyboardClickListener)
        } else {
            Log.e("KeyboardView", "${activity.javaClass.simpleName} 未实现接口：OnKeyboardClickListener")
        }
    }

    /**
     * 初始化PopWindow
     */
    private fun initPopupWindow(activity: Activity) {
        //初始化PopupView
        val windowContext: Context = activity
        // The view is inflated without a parent, so the popup's size comes from the PopupWindow
        // constructor: full width and defaultHeight. The final false argument makes the popup
        // non-focusable.
        popupWindowView = LayoutInflater.from(windowContext).inflate(R.layout.layout_keyboard_contain, null) as FrameLayout
        //初始化PopWindow布局
        popupWindow = PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight, false)
        // Because outside touches are not delivered to the popup, it closes only through an
        // explicit dismissPopupWindow call or a dismiss triggered elsewhere.
        popupWindow.isOutsideTouchable = false
        popupWindow.animationStyle = R.style.window_animation                                                   //设置显示、隐藏动画
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(windowContext, R.color.keyboard_popWindow_bg_color))   //设置背景
        // This reports false on every dismiss. showPopupWindow reports true only when the popup
        // actually opens.
        popupWindow.setOnDismissListener { keyBoardStateChangeListener?.onKeyBoardStateChange(false) }      //监听键盘弹窗状态变化
    }

    /**
     * 初始化数字键盘按钮
     */
    private fun initKeyBoardBtn() {
        /**初始化数字键盘布局 */
        rootNumberKeyView = popupWindowView.findViewById(R.id.numberKeyBoard)
        // All ten digit keys share keyBoardListener; no per-key logic lives in this class.
        popupWindowView.findViewById<View>(R.id.keyNum1).setOnClickListener(keyBoardListener)
        popupWindowView.findViewById<View>(R.id.keyNum2).setOnClickListener(keyBoardListener)
        popupWindowView.findViewById<View>(R.id.keyNum3).setOnClickListener(keyBoardListener)
        popupWindowView.findViewById<View>(R.id.keyNum4).setOnClickListener(keyBoardListener)
        popupWindowView.findViewById<View>(R.id.keyNum5).setOnClickListener(keyBoardListener)
        popupWindowView.findViewById<View>(R.id.keyNum6).setOnClickListener(keyBoardListener)
        popupWindowView.findViewById<View>(R.id.keyNum7).setOnClickListener(keyBoardListener)
        popupWindowView.findViewById<View>(R.id.keyNum8).setOnClickListener(keyBoardListener)
        popupWindowView.findViewById<View>(R.id.keyNum9).setOnClickListener(keyBoardListener)
        popupWindowView.findViewById<View>(R.id.keyNum0).setOnClickListener(keyBoardListener)
        keyAbc = popupWindowView.findViewById(R.id.keyAbc)
        keyClose = popupWindowView.findViewById(R.id.keyClose)
        // A short press on delete goes to the shared listener. A long press clears the whole
        // target field and returns true, which consumes the event so the single-delete click does
        // not also fire.
        val mKeyDel = popupWindowView.findViewById<View>(R.id.keyDel)
        //长按全部删除
        mKeyDel.setOnLongClickListener { edit?.setText("");true }
        mKeyDel.setOnClickListener(keyBoardListener)
        keyConfirm = popupWindowView.findViewById(R.id.KeyConfirm)

        /**监听回调 */
        keyConfirm.setOnClickListener(confirmClickListener)
        keyClose.setOnClickListener(closeClickListener)
        // This lambda reads rootFullKeyView when clicked. That works because initFullKeyboard,
        // called later in this method, has set it by the time any click can arrive.
        keyAbc.setOnClickListener {
            showKeyboardType = 1   //切换英文键盘
            rootFullKeyView.visibility = View.VISIBLE
            rootNumberKeyView.visibility = View.GONE
            onKeyboardClickListener?.onKeyboardClick()
        }

        /**初始化其他键盘 */
        when (showKeyboardType) {
            /*只显示数字键盘：关闭RootFullKeyView，开启RootNumberKeyView*/
            0 -> {
                initFullKeyboard()
                rootFullKeyView.visibility = View.GONE
                rootNumberKeyView.visibility = View.VISIBLE
            }
            /*显示英文键盘：开启RootFullKeyView，关闭RootNumberKeyView*/
            1 -> {
                initFullKeyboard()
                rootFullKeyView.visibility = View.VISIBLE
                rootNumberKeyView.visibility = View.GONE
            }
            /*精简版数字键盘：开启RootNumberKeyView，隐藏并禁用Abc键，调整0键和收起键位置*/
            2 -> {
                initFullKeyboard()
                rootNumberKeyView.visibility = View.VISIBLE
                rootFullKeyView.visibility = View.GONE
                // INVISIBLE keeps the key's space in the layout, unlike GONE, and disabling it
                // blocks clicks.
                keyAbc.visibility = View.INVISIBLE
                keyAbc.isEnabled = false

                // The set clones the panel's current constraints, then reconnects two keys.
                // keyNum0 now spans from the parent's left edge to keyNum8's right edge, and
                // keyClose starts at keyNum9's left edge, both with zero margin. applyTo writes
                // the result back.
                val necSet = ConstraintSet()
                necSet.clone(rootNumberKeyView)
                necSet.connect(R.id.keyNum0, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                necSet.connect(R.id.keyNum0, ConstraintSet.RIGHT, R.id.keyNum8, ConstraintSet.RIGHT, 0)
                necSet.setMargin(R.id.keyNum0, ConstraintSet.END, 0)
                necSet.connect(R.id.keyClose, ConstraintSet.LEFT, R.id.keyNum9, ConstraintSet.LEFT, 0)
                necSet.setMargin(R.id.keyClose, ConstraintSet.START, 0)
                necSet.applyTo(rootNumberKeyView)
            }
        }
    }

    /**
     * 初始化全键盘按钮
     */
    private fun initFullKeyboard() {
        // The letter panel is inflated separately and added to the same FrameLayout as the numeric
        // panel. Both panels occupy the container, and visibility decides which one is seen.
        rootFullKeyView = LayoutInflater.from(activity).inflate(R.layout.layout_full_keyboard, null)
        popupWindowView.addView(rootFullKeyView)

        /**计算全键盘按键宽度 */
        val screenSize = Point()
        // keyWidth splits the display width into ten keys after subtracting ten margins. Example:
        // a width of 1080 and a dp2Px margin of 8 give (1080 − 80) / 10 = 100.
        activity.windowManager.defaultDisplay.getSize(screenSize)
        val keyWidth = (screenSize.x - 10 * activity.resources.getDimension(R.dimen.full_btn_marginLR).dp2Px()) / 10.toFloat()

        /**A - L 第二行布局 */
        val keyRoot2View = rootFullKeyView.findViewById<ConstraintLayout>(R.id.keyRoot2)
        /**Z - M 第三行布局 */
        val keyRoot3View = rootFullKeyView.findViewById<ConstraintLayout>(R.id.keyRoot3)
        /**功能键布局 */
        val keyRoot4View = rootFullKeyView.findViewById<ConstraintLayout>(R.id.keyRoot4)

        /**设置第二行边距 */
        val keyRootLP2 = keyRoot2View.layoutParams as ConstraintLayout.LayoutParams
        // With keyWidth 100, row two is inset 50 px on each side.
        keyRootLP2.setMargins((keyWidth / 2).toInt(), 0, (keyWidth / 2).toInt(), 0)
        keyRoot2View.layoutParams = keyRootLP2
        /**设置第三行边距 */
        val keyRootLP3 = keyRoot3View.layoutParams as ConstraintLayout.LayoutParams
        // With keyWidth 100, row three is inset 100 px on each side.
        keyRootLP3.setMargins(keyWidth.toInt(), 0, keyWidth.toInt(), 0)
        keyRoot3View.layoutParams = keyRootLP3
        /**设置功能键边距 */
        val keyRootLP4 = keyRoot4View.layoutParams as ConstraintLayout.LayoutParams
        // With keyWidth 100, the function-key row is inset 150 px on each side.
        keyRootLP4.setMargins((3 * keyWidth / 2).toInt(), 0, (3 * keyWidth / 2).toInt(), 0)
        keyRoot4View.layoutParams = keyRootLP4

        /**添加按键 */
        fullKeyDigit = rootFullKeyView.findViewById(R.id.fullKeyDigit)
        fullKeyClose = rootFullKeyView.findViewById(R.id.fullKeyExit)
        val mFullKeyDel = rootFullKeyView.findViewById<View>(R.id.fullKeyDel)
        // Like the numeric delete key, a long press clears the whole field and consumes the event.
        mFullKeyDel.setOnLongClickListener { edit?.setText("");true }
        mFullKeyDel.setOnClickListener(keyBoardListener)
        // The letter panel's confirm key shares confirmClickListener, so both confirm keys behave
        // identically.
        fullKeyConfirm = rootFullKeyView.findViewById<TextView>(R.id.fullKeyConfirm).apply { setOnClickListener(confirmClickListener) }
        fullKeyShift = rootFullKeyView.findViewById(R.id.fullKeyShift)
        rootFullKeyView.findViewById<View>(R.id.fullKeyLine).setOnClickListener(keyBoardListener)
        fullKeyA = rootFullKeyView.findViewById<TextView>(R.id.fullKeyA).apply { setOnClickListener(keyBoardListener) }
        fullKeyB = rootFullKeyView.findViewById<TextView>(R.id.fullKeyB).apply { setOnClickListener(keyBoardListener) }
        fullKeyC = rootFullKeyView.findViewById<TextView>(R.id.fullKeyC).apply { setOnClickListener(keyBoardListener) }
        fullKeyD = rootFullKeyView.findViewById<TextView>(R.id.fullKeyD).apply { setOnClickListener(keyBoardListener) }
        fullKeyE = rootFullKeyView.findViewById<TextView>(R.id.fullKeyE).apply { setOnClickListener(keyBoardListener) }
        fullKeyF = rootFullKeyView.findViewById<TextView>(R.id.fullKeyF).apply { setOnClickListener(keyBoardListener) }
        fullKeyG = rootFullKeyView.findViewById<TextView>(R.id.fullKeyG).apply { setOnClickListener(keyBoardListener) }
        fullKeyH = rootFullKeyView.findViewById<TextView>(R.id.fullKeyH).apply { setOnClickListener(keyBoardListener) }
        fullKeyI = rootFullKeyView.findViewById<TextView>(R.id.fullKeyI).apply { setOnClickListener(keyBoardListener) }
        fullKeyJ = rootFullKeyView.findViewById<TextView>(R.id.fullKeyJ).apply { setOnClickListener(keyBoardListener) }
        fullKeyK = rootFullKeyView.findViewById<TextView>(R.id.fullKeyK).apply { setOnClickListener(keyBoardListener) }
        fullKeyL = rootFullKeyView.findViewById<TextView>(R.id.fullKeyL).apply { setOnClickListener(keyBoardListener) }
        fullKeyM = rootFullKeyView.findViewById<TextView>(R.id.fullKeyM).apply { setOnClickListener(keyBoardListener) }
        fullKeyN = rootFullKeyView.findViewById<TextView>(R.id.fullKeyN).apply { setOnClickListener(keyBoardListener) }
        fullKeyO = rootFullKeyView.findViewById<TextView>(R.id.fullKeyO).apply { setOnClickListener(keyBoardListener) }
        fullKeyP = rootFullKeyView.findViewById<TextView>(R.id.fullKeyP).apply { setOnClickListener(keyBoardListener) }
        fullKeyQ = rootFullKeyView.findViewById<TextView>(R.id.fullKeyQ).apply { setOnClickListener(keyBoardListener) }
        fullKeyR = rootFullKeyView.findViewById<TextView>(R.id.fullKeyR).apply { setOnClickListener(keyBoardListener) }
        fullKeyS = rootFullKeyView.findViewById<TextView>(R.id.fullKeyS).apply { setOnClickListener(keyBoardListener) }
        fullKeyT = rootFullKeyView.findViewById<TextView>(R.id.fullKeyT).apply { setOnClickListener(keyBoardListener) }
        fullKeyU = rootFullKeyView.findViewById<TextView>(R.id.fullKeyU).apply { setOnClickListener(keyBoardListener) }
        fullKeyV = rootFullKeyView.findViewById<TextView>(R.id.fullKeyV).apply { setOnClickListener(keyBoardListener) }
        fullKeyW = rootFullKeyView.findViewById<TextView>(R.id.fullKeyW).apply { setOnClickListener(keyBoardListener) }
        fullKeyX = rootFullKeyView.findViewById<TextView>(R.id.fullKeyX).apply { setOnClickListener(keyBoardListener) }
        fullKeyY = rootFullKeyView.findViewById<TextView>(R.id.fullKeyY).apply { setOnClickListener(keyBoardListener) }
        fullKeyZ = rootFullKeyView.findViewById<TextView>(R.id.fullKeyZ).apply { setOnClickListener(keyBoardListener) }

        /**注册监听 */
        fullKeyClose.setOnClickListener(closeClickListener)
        //切换到数字键盘
        fullKeyDigit.setOnClickListener {
            // This switches back to the numeric panel and records type 0, mirroring the Abc key
            // handler.
            showKeyboardType = 0
            rootFullKeyView.visibility = View.GONE
            rootNumberKeyView.visibility = View.VISIBLE
            onKeyboardClickListener?.onKeyboardClick()
        }
        // onKeyShift must run first because it flips isCapsLock. The copy into keyBoardListener
        // then carries the new state.
        fullKeyShift.setOnClickListener {
            onKeyShift()
            keyBoardListener.isCapsLock = isCapsLock
            onKeyboardClickListener?.onKeyboardClick()
        }
    }


    /**
     * 支持英文键盘
     */
    fun setEnableFullKeyboardEnable(isEnableFullKeyboard: Boolean) {
        // This only enables or disables keyAbc. A disabled key stops switching to the letter
        // panel, but the visibility of either panel is unchanged.
        keyAbc.isEnabled= isEnableFullKeyboard
    }

    /**
     * 设置键盘启用：0-数字键盘，1-英文键盘，2-精简版数字键盘
     */
    fun setShowKeyboardType(showKeyboardType: Int) {
        // The panels are not inflated again here; the views built during construction are reused.
        this.showKeyboardType = showKeyboardType

        when (showKeyboardType) {
            /*只显示数字键盘：关闭RootFullKeyView，开启RootNumberKeyView*/
            0 -> {
                rootFullKeyView.visibility = View.GONE
                rootNumberKeyView.visibility = View.VISIBLE
            }
            /*显示英文键盘：开启RootFullKeyView，关闭RootNumberKeyView*/
            1 -> {
                rootFullKeyView.visibility = View.VISIBLE
                rootNumberKeyView.visibility = View.GONE
            }
            /*精简版数字键盘：开启RootNumberKeyView，隐藏Abc键，调整0键和收起键位置*/
            2 -> {
                rootFullKeyView.visibility = View.GONE
                rootNumberKeyView.visibility = View.VISIBLE
                keyAbc.visibility = View.INVISIBLE

                // This applies the same constraint changes as construction-time type 2. Calling it
                // again re-applies identical constraints.
                val necSet = ConstraintSet()
                necSet.clone(rootNumberKeyView)
                necSet.connect(R.id.keyNum0, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                necSet.connect(R.id.keyNum0, ConstraintSet.RIGHT, R.id.keyNum8, ConstraintSet.RIGHT, 0)
                necSet.setMargin(R.id.keyNum0, ConstraintSet.END, 0)
                necSet.connect(R.id.keyClose, ConstraintSet.LEFT, R.id.keyNum9, ConstraintSet.LEFT, 0)
                necSet.setMargin(R.id.keyClose, ConstraintSet.START, 0)
                necSet.applyTo(rootNumberKeyView)
            }
        }
    }

    /**
     * 按键大小写切换
     */
    private fun onKeyShift() {
        // The flag flips before relabelling because switchLetter reads isCapsLock. Example: false
        // becomes true, and "a" is relabelled "A".
        isCapsLock = !isCapsLock

        fullKeyA.switchLetter()
        fullKeyB.switchLetter()
        fullKeyC.switchLetter()
        fullKeyD.switchLetter()
        fullKeyE.switchLetter()
        fullKeyF.switchLetter()
        fullKeyG.switchLetter()
        fullKeyH.switchLetter()
        fullKeyI.switchLetter()
        fullKeyJ.switchLetter()
        fullKeyK.switchLetter()
        fullKeyL.switchLetter()
        fullKeyM.switchLetter()
        fullKeyN.switchLetter()
        fullKeyO.switchLetter()
        fullKeyP.switchLetter()
        fullKeyQ.switchLetter()
        fullKeyR.switchLetter()
        fullKeyS.switchLetter()
        fullKeyT.switchLetter()
        fullKeyU.switchLetter()
        fullKeyV.switchLetter()
        fullKeyW.switchLetter()
        fullKeyX.switchLetter()
        fullKeyY.switchLetter()
        fullKeyZ.switchLetter()
    }

    fun setConfirmBtnEnable(enable: Boolean) {
        // Both confirm keys are updated, so the confirm state matches whichever panel is visible.
        keyConfirm.isEnabled = enable
        fullKeyConfirm?.isEnabled = enable
    }


    /**设置确认按钮显示的文本，字母键盘中去掉换行*/
    fun setConfirmBtnText(text: String) {
        keyConfirm.text = text
        // Example: "Go\nNow" shows on two lines on the numeric key and as "GoNow" on the letter
        // key.
        fullKeyConfirm?.text = text.replace("\n", "")
    }

    /**
     * The target field and isInputPassword are updated even when the popup is already showing.
     * Calling this for another field therefore retargets the keyboard without reopening it, and
     * the state listener fires only on an actual show. The password flag is true only when
     * inputType equals exactly 129.
     */
    fun showPopupWindow(view: EditText) {
        edit = view
        keyBoardListener.isInputPassword = view.inputType == 129
        if (popupWindow.isShowing) return
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        keyBoardStateChangeListener?.onKeyBoardStateChange(true)
    }

    fun dismissPopupWindow() {
        // If the popup is hidden, this is a no-op.
        if (popupWindow.isShowing) popupWindow.dismiss()
    }

    fun setOnConfirmClickListener(mListener: OnConfirmClickListener) {/** 确认键监听*/
        onConfirmClickListener = mListener
    }

    fun setKeyBoardStateChangeListener(mListener: KeyBoardStateChangeListener) {/** 监听键盘弹窗状态变化 */
        keyBoardStateChangeListener = mListener
    }

    /**
     * The listener is also forwarded to keyBoardListener, so character and delete key presses
     * report clicks too, not just the switch, shift, close and confirm keys.
     */
    fun setOnKeyboardClickListener(mListener: OnKeyboardClickListener) { /** 监听键盘点击事件 */
        onKeyboardClickListener = mListener
        keyBoardListener.setOnKeyboardClickListener(mListener)
    }

    interface OnConfirmClickListener {/** 确认键监听接口 */
        fun onConfirmClick()
    }

    interface OnKeyboardClickListener {/** 键盘点击事件监听 */
        fun onKeyboardClick()
    }

    /** TextView文字大小写切换 */
    fun TextView.switchLetter() {
        this.text = if (!isCapsLock) this.text.toString().lowercase(Locale.getDefault()) else this.text.toString().uppercase(Locale.getDefault())
    }

    /**
     * 重置当前焦点输入框
     */
    fun resetFocusView(view: EditText) {
        // This has the same retargeting effect as showPopupWindow but never shows the popup or
        // fires the state listener.
        this.edit = view
        keyBoardListener.isInputPassword = view.inputType == 129
    }

    private fun getScreenHeight(): Int {
        // This is read once, when defaultHeight is initialized, so later display changes do not
        // resize the popup.
        return activity.resources.displayMetrics.heightPixels
    }
}
