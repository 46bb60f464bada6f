/*
 * Shows a temporary message with an icon on top of a JavaFX form. `_initialize` must run first: it
 * stores the form, the display time in milliseconds and the vertical position, then loads the
 * layout whose views `_show` arranges. `_show` measures the text, sizes and horizontally centers
 * the inner panel, attaches it to the form's root pane, fades the label and icon in and starts the
 * timer. When the timer ticks, `_timer1_tick` hides and detaches the panel and calls `RemoveMsg`
 * on the main module.
 */
package de.fensavio.MusicBookTransfer;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.ImageViewWrapper;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.PaneWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;

public class clstoastmessage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by all instances: the first instance fills it through `loadHtSubs`, and later
     * instances reuse that same map.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The `BA` object is created only once per instance, so calling `_initialize` again reuses
        // it.
        if (ba == null) {
            ba = new FxBA("de.fensavio.MusicBookTransfer", "de.fensavio.MusicBookTransfer.clstoastmessage", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In both branches `_class_globals` runs, which replaces every view, the form and the
        // timer with fresh uninitialized objects and zeroes `_oben` and `_zeit`.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.fensavio.MusicBookTransfer.clstoastmessage.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    /**
     * Holds the measured text size in pixels, with fractions cut off by the int casts in
     * `_measuretext`.
     */
    public static class _textmetric{
        public boolean IsInitialized;
        public int Width;
        public int Height;

           public void Initialize() {
            IsInitialized = true;
            Width =  0;
            Height =  0;
        }

        @Override
		public String toString() {
            return BA.TypeToString(this, false);
        }
    }

public Common __c = null;
public JFX _fx = null;
public anywheresoftware.b4j.objects.PaneWrapper.ConcretePaneWrapper _toastpanel = null;
public anywheresoftware.b4j.objects.Form _parent = null;
public anywheresoftware.b4a.objects.Timer _timer1 = null;
public anywheresoftware.b4j.objects.ImageViewWrapper _icon1 = null;
public anywheresoftware.b4j.objects.LabelWrapper _lblmessage = null;
public anywheresoftware.b4j.objects.PaneWrapper.ConcretePaneWrapper _pnltoastinner = null;
/**
 * The y coordinate where the toast is placed, taken from `_ypos`.
 */
public int _oben = 0;
/**
 * The timer interval in milliseconds, taken from `_time`.
 */
public int _zeit = 0;
public de.fensavio.MusicBookTransfer.main _main = null;
public String  _class_globals() throws Exception{
_fx = new JFX();
_toastpanel = new anywheresoftware.b4j.objects.PaneWrapper.ConcretePaneWrapper();
_parent = new anywheresoftware.b4j.objects.Form();
_timer1 = new anywheresoftware.b4a.objects.Timer();
_icon1 = new anywheresoftware.b4j.objects.ImageViewWrapper();
_lblmessage = new anywheresoftware.b4j.objects.LabelWrapper();
_pnltoastinner = new anywheresoftware.b4j.objects.PaneWrapper.ConcretePaneWrapper();
_oben = 0;
_zeit = 0;
return "";
}
public String  _initialize(BA ba,anywheresoftware.b4j.objects.Form _form,int _time,int _ypos) throws Exception{
innerInitialize(ba);
_parent = _form;
_zeit = _time;
_oben = _ypos;
_toastpanel.Initialize(this.ba,"");
_toastpanel.LoadLayout(this.ba,"LayoutInner");
// Keeps the inner panel hidden until `_show` places it.
_pnltoastinner.setVisible(__c.False);
return "";
}
// Measures the layout bounds of the text using a JavaFX Text node built with the given font
public de.fensavio.MusicBookTransfer.clstoastmessage._textmetric  _measuretext(String _text,anywheresoftware.b4j.objects.JFX.FontWrapper _font) throws Exception{
anywheresoftware.b4j.object.JavaObject _nodo = null;
anywheresoftware.b4j.object.JavaObject _bounds = null;
de.fensavio.MusicBookTransfer.clstoastmessage._textmetric _m = null;
_nodo = new anywheresoftware.b4j.object.JavaObject();
_m = new de.fensavio.MusicBookTransfer.clstoastmessage._textmetric();
// The `Text` node is never added to a scene; it exists only to compute the bounds.
_nodo.InitializeNewInstance("javafx.scene.text.Text",new Object[]{_text});
_nodo.RunMethod("setFont",new Object[]{_font.getObject()});
_bounds = (anywheresoftware.b4j.object.JavaObject) _nodo.RunMethodJO("getLayoutBounds",(Object[]) __c.Null);
// The cast truncates the width, so a width of 123.7 becomes 123.
_m.Width /*int*/  = (int) (BA.ObjectToNumber(_bounds.RunMethod("getWidth",(Object[]) __c.Null)));
_m.Height /*int*/  = (int) (BA.ObjectToNumber(_bounds.RunMethod("getHeight",(Object[]) __c.Null)));
return _m;
}
public String  _show(String _text,anywheresoftware.b4j.objects.ImageViewWrapper.ImageWrapper _image) throws Exception{
de.fensavio.MusicBookTransfer.clstoastmessage._textmetric _textsize = null;
int _wpanel = 0;
int _left = 0;
int _hpanel = 0;
// Measures with the default font at size 15, not with the label's own font, so the width fits only
// while both match.
_textsize = _measuretext(_text,_fx.DefaultFont(15));
__c.Log(BA.NumberToString(_textsize.Width /*int*/ )+" "+BA.NumberToString(_textsize.Height /*int*/ ));
__c.Log(_text);
_lblmessage.setText(_text);
_icon1.SetImage(_image.getObject());
__c.Log(BA.NumberToString(_lblmessage.getWidth()));
// Gives the label 20 pixels beyond the measured text.
_lblmessage.setPrefWidth(_textsize.Width /*int*/ +20);
// Example: label left 50 and text width 200 give a panel width of 265; in a form 800 wide, `_left`
// is (800-265)/2 = 267.5, truncated to 267.
_wpanel = (int) ((_lblmessage.getLeft()+_textsize.Width /*int*/ +15));
// Center the toast horizontally in the parent form
_left = (int) ((_parent.getWidth()-_wpanel)/(double)2);
_hpanel = (int) (_pnltoastinner.getPrefHeight());
_pnltoastinner.setPrefWidth(_wpanel);
__c.Log(BA.NumberToString(_left)+" "+BA.NumberToString(_oben)+" "+BA.NumberToString(_wpanel)+" "+BA.NumberToString(_hpanel));
// Detaching first lets a repeated `_show` re-add the panel instead of adding it to the root pane a
// second time.
_pnltoastinner.RemoveNodeFromParent();
_parent.getRootPane().AddNode(_pnltoastinner.getObject(),_left,_oben,_wpanel,_hpanel);
// Opacity is reset to 0, then animated to 1 over 1000 ms.
_lblmessage.setAlpha(0);
_lblmessage.SetAlphaAnimated(1000,1);
_icon1.setAlpha(0);
_icon1.SetAlphaAnimated(1000,1);
_pnltoastinner.setVisible(__c.True);
// The `Timer1` event prefix routes each tick to `_timer1_tick` after `_zeit` milliseconds.
_timer1.Initialize(ba,"Timer1",_zeit);
_timer1.setEnabled(__c.True);
return "";
}
public String  _timer1_tick() throws Exception{
// Disabling the timer first limits each show to a single tick.
_timer1.setEnabled(__c.False);
_pnltoastinner.setVisible(__c.False);
_pnltoastinner.RemoveNodeFromParent();
// Let the main module know the toast has been removed
__c.CallSubNew(ba,_main.getObject(),"RemoveMsg");
return "";
}
/**
 * Stores the sender, then reports every sub name as not found.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
