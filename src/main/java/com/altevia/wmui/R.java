package com.altevia.wmui;

public final class R {
    public static final class attr {
        /**  指定是否左标题按钮可见 
         <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".
         */
        public static final int common_left_btn_visible = 0x7f010006;
        /**  指定左标题按钮图标 
         <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         "<code>#<i>aarrggbb</i></code>".
         <p>This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         <p>This may be a reference to another resource, in the form
         "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or
         theme attribute in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int common_left_icon_src = 0x7f010000;
        /**  指定左标题按钮文本  */
        public static final int common_left_text = 0x7f01000b;
        /**  指定是否左标题文字可见 
         <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".
         */
        public static final int common_left_text_visible = 0x7f010009;
        /**  指定右标题按钮外小标提示文字  */
        public static final int common_right_btn_flag_text = 0x7f010004;
        /**  指定是否右标题按钮外小标提示图标可见 
         <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".
         */
        public static final int common_right_btn_flag_visible = 0x7f010005;
        /**  指定是否右标题按钮可见 
         <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".
         */
        public static final int common_right_btn_visible = 0x7f010007;
        /**  指定右标题按钮图标 
         <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         "<code>#<i>aarrggbb</i></code>".
         <p>This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         <p>This may be a reference to another resource, in the form
         "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or
         theme attribute in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int common_right_icon_src = 0x7f010003;
        /**  指定是否右标题文字可见 
         <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".
         */
        public static final int common_right_text_visible = 0x7f010008;
        /**  指定右标题按钮文本  */
        public static final int common_right_text = 0x7f01000a;
        /**  指定标题文本  */
        public static final int common_title_name = 0x7f010001;
        /**  指定标题文本大小  */
        public static final int common_title_text_size = 0x7f010002;
    }
    public static final class color {
        /**  浅灰色  */
        public static final int light_gray=0x7f070000;
    }
    public static final class dimen {
        public static final int about_bottom_padding=0x7f08001f;
        /** Default screen margins, per the Android Design guidelines. */
        public static final int activity_horizontal_margin=0x7f080006;
        public static final int activity_vertical_margin=0x7f080007;
        /**  item_backup 需要的高度  */
        public static final int item_backup_height=0x7f080008;
        /**  16sp  */
        public static final int txt_size_16=0x7f08000a;
        /**  24sp  */
        public static final int txt_size_24=0x7f080009;
        /**  12sp  */
        public static final int txt_size_12=0x7f08000b;
        /**  10sp  */
        public static final int txt_size_10=0x7f08000c;
        /**  8sp  */
        public static final int txt_size_8=0x7f08000d;
        /**  6sp  */
        public static final int txt_size_6=0x7f08000e;
        /**  7sp  */
        public static final int txt_size_7=0x7f08000f;
        public static final int txt_size_18=0x7f080010;
        public static final int txt_size_20=0x7f080011;
        /**  标题字体大小  */
        public static final int item_title_text_size=0x7f080012;
        /**  小标题字体大小  */
        public static final int item_small_text_size=0x7f080013;
        /**  标题栏控件高度  */
        public static final int titlebar_height=0x7f080016;
        /**  标题栏右边距  */
        public static final int titlebar_right_margin=0x7f080019;
        /**  按钮内边距  */
        public static final int titlebar_btn_padding=0x7f080017;
        /**  main_menu_top中的返回按钮离左边距的距离  */
        public static final int titlebar_left_btn_margin=0x7f080018;
        /**  main_menu_top中右按钮离右边距的距离  */
        public static final int titlebar_right_btn_margin=0x7f08001a;
        /**  全宽度按钮高度  */
        public static final int bottom_full_width_btn_height=0x7f080015;
        /**  侧边菜单 各项分隔距离  */
        public static final int side_bottom_item_margin=0x7f08001e;
        /**  侧边底部菜单 离底部的高度  */
        public static final int side_bottom_padding=0x7f08001b;
        /**  侧边菜单 标题左右内边距  */
        public static final int side_title_padding=0x7f08001c;
        /**  侧边菜单 各项左右内边距  */
        public static final int side_item_padding=0x7f08001d;
        /**  rom列表中 信息文字 的小号字体  */
        public static final int rom_list_info_text_s_size=0x7f080014;
        /**  升级显示 标题 左右内边距  */
        public static final int update_show_title_padding=0x7f080000;
        public static final int update_show_item_margin=0x7f080001;
        public static final int update_show_item_btn_margin=0x7f080003;
        public static final int update_show_item_btn_h_padding=0x7f080004;
        public static final int update_show_item_btn_v_padding=0x7f080005;
        /**  "检测到新版本"的尺寸  */
        public static final int main_dev_info_loading_text_size=0x7f080024;
        /**  通知栏中icon大小  */
        public static final int notification_download_cion_size=0x7f080037;
        /**  appInfoView欢迎按钮内边距  */
        public static final int main_dev_info_button_padding=0x7f080020;
        /**  appInfoView中各个按钮分隔距离  */
        public static final int main_dev_info_text_margin=0x7f080022;
        public static final int main_dev_info_icon_margin=0x7f080023;
        /**  升级显示 各项的内边距  */
        public static final int update_show_internal_padding=0x7f080002;
        /**  文字按钮"升级"/"取消"上下边距  */
        public static final int main_dev_info_text_button_padding=0x7f080021;
        /**  安装完成显示刷机过程按钮的上下边距  */
        public static final int main_root_button_padding=0x7f080025;
        /**  交互界面按钮的上下边距  */
        public static final int main_settins_btn_v_padding=0x7f080026;
        /**  交互界面text和输入框 上下边距  */
        public static final int main_settins_wrapper_v_padding=0x7f080027;
        /**  交互界面item上下之间的边距  */
        public static final int root_result_item_v_margin=0x7f080028;
        /**  交互界面item左右之间的边距  */
        public static final int root_result_item_h_padding=0x7f080029;
        /**  交互界面item中中 文字信息的左右边距  */
        public static final int root_result_item_h_margin=0x7f08002a;
        /**  rooting按钮上下边距  */
        public static final int check_root_button_padding=0x7f08002b;
        /**  交互界面 盘符更换 两侧按钮 的左右边距  */
        public static final int check_root_msg_margin=0x7f08002c;
        /**  交互界面 文件系统check上下边距  */
        public static final int root_check_msg_v_margin=0x7f08002d;
        /**  直线按钮内边距  */
        public static final int root_bottom_padding=0x7f08002e;
        /**  rooting布局 上下边距  */
        public static final int rooting_v_margin=0x7f08002f;
        /**  rooting布局 左右边距  */
        public static final int rooting_h_margin=0x7f080030;
        /**  rooting布局 message icon 内边距  */
        public static final int rooting_msg_icon_internal_margin=0x7f080031;
        /**  root结果展示界面 item边距  */
        public static final int root_result_item_margin=0x7f080033;
        /**  root识别结果展示界面 上下边距  */
        public static final int root_result_v_margin=0x7f080032;
        /**  check box文字右边距  */
        public static final int root_result_check_box_text_margin=0x7f080034;
        /**  "反馈"界面允许编辑的公共内边距  */
        public static final int feedback_padding=0x7f080035;
        /**  "反馈"界面list中左右边距  */
        public static final int feedback_margin=0x7f080036;
    }
    public static final class drawable {
        public static final int btn_back_normal=0x7f020059;
        public static final int btn_back_press=0x7f02005a;
        /**  禁用状态下按钮背景图标  */
        public static final int btn_default_disable=0x7f02005e;
        /**  使用/NOR btn的默认背景图  */
        public static final int btn_green_default=0x7f02005f;
        /**  使用/NOR btn的按压背景图  */
        public static final int btn_green_pressed=0x7f020060;
        /**  主界面 下载管理 按钮 normal  */
        public static final int download_manager_icon=0x7f020065;
        /**  主界面 下载管理 按钮 pressed  */
        public static final int download_manager_pressed_icon=0x7f020066;
        public static final int ic_launcher=0x7f020070;
        public static final int ic_progress_complete=0x7f020072;
        public static final int main_icon_menu=0x7f020075;
        /**  主界面 侧边菜单 按钮 pressed  */
        public static final int main_icon_menu_pressed=0x7f020076;
        /**  通知显示的icon  */
        public static final int notifications=0x7f020078;
        public static final int progress_bright=0x7f020079;
        public static final int selector_btn_green=0x7f020085;
        public static final int selector_title_go_back_btn=0x7f020089;
        /**  主界面 下载管理 按钮  */
        public static final int selector_title_rom_download_manager_btn=0x7f02008a;
        /**  主界面 侧边菜单 按钮  */
        public static final int selector_title_side_menu_btn=0x7f02008b;
    }
    public static final class id {
        public static final int back_layout=0x7f0a0056;
        public static final int confirm_btn=0x7f0a005a;
        public static final int ignore_btn=0x7f0a0059;
        public static final int left_btn=0x7f0a0051;
        public static final int left_text=0x7f0a0052;
        public static final int noti_icon=0x7f0a006e;
        public static final int noti_pd=0x7f0a0070;
        public static final int noti_tv=0x7f0a006f;
        public static final int right_btn=0x7f0a0054;
        public static final int right_btn_flag=0x7f0a0055;
        public static final int right_text=0x7f0a0053;
        public static final int title=0x7f0a002b;
        public static final int update_content=0x7f0a0058;
        public static final int v_line=0x7f0a0057;
    }
    public static final class integer {
        /**  按钮不可见  */
        public static final int gone=0x7f090000;
        /**  按钮可见  */
        public static final int visiable=0x7f090001;
        /**  不可见，但是会占据屏幕  */
        public static final int invisible=0x7f090002;
    }
    public static final class layout {
        public static final int common_custom_title_bar=0x7f03001e;
        public static final int fragment_dialog=0x7f03001f;
        /**  通知管理 显示下载进度  */
        public static final int notification_download=0x7f030025;
    }
    public static final class string {
        /**  app名称  */
        public static final int app_name=0x7f050000;
        /**  "confirm update"的文件提示 三个  */
        public static final int confirm_update=0x7f050004;
        /**  "cancle update"的文件提示 三个  */
        public static final int disable_cancle_update=0x7f050005;
        /**  下载在后台执行的过程的提示  */
        public static final int download_update_in_background=0x7f050006;
        /**  应用升级中按两次退出取消升级  */
        public static final int exit_after_double_back_pressed_on_update=0x7f050007;
        /**  PID文本显示  */
        public static final int pid=0x7f050001;
        /**  "xxx发现新版本"中的"xxx"   */
        public static final int update_tip=0x7f050002;
        /**  对话框tip消息内容  */
        public static final int update_next=0x7f050003;
    }
    public static final class style {
        /**
         Base application theme, dependent on API level.
         */
        public static final int AppBaseTheme=0x7f060000;
        /**
         Application theme.
         */
        public static final int AppTheme=0x7f060001;
    }
    public static final class styleable {
        public static final int common_title_bar_common_left_btn_visible=6;
        /**  指定左标题按钮图标
         <p>This symbol is the offset where the {@link com.altevia.wmui.R.attr#common_left_icon_src}
         attribute's value can be found in the {@link #common_title_bar} array.
         */
        public static final int common_title_bar_common_left_icon_src=0;
        public static final int common_title_bar_common_left_text=11;
        public static final int common_title_bar_common_left_text_visible=9;
        public static final int common_title_bar_common_right_btn_flag_text=4;
        public static final int common_title_bar_common_right_btn_flag_visible=5;
        public static final int common_title_bar_common_right_btn_visible=7;
        /**  指定右标题按钮图标
         <p>This symbol is the offset where the {@link com.altevia.wmui.R.attr#common_right_icon_src}
         attribute's value can be found in the {@link #common_title_bar} array.
         */
        public static final int common_title_bar_common_right_icon_src=3;
        public static final int common_title_bar_common_right_text_visible=8;
        public static final int common_title_bar_common_right_text=10;
        public static final int common_title_bar_common_title_name=1;
        public static final int common_title_bar_common_title_text_size=2;
        /**  Attributes that can be used with a common_title_bar.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #common_title_bar_common_left_btn_visible com_common_left_btn_visible}</code></td><td> 指定是否左标题按钮可见 </td></tr>
         <tr><td><code>{@link #common_title_bar_common_left_icon_src com_common_left_icon_src}</code></td><td> 指定左标题按钮图标 </td></tr>
         <tr><td><code>{@link #common_title_bar_common_left_text com_common_left_text}</code></td><td> 指定左标题按钮文本 </td></tr>
         <tr><td><code>{@link #common_title_bar_common_left_text_visible com_common_left_text_visible}</code></td><td> 指定是否左标题文字可见 </td></tr>
         <tr><td><code>{@link #common_title_bar_common_right_btn_flag_text com_common_right_btn_flag_text}</code></td><td> 指定右标题按钮外小标提示文字 </td></tr>
         <tr><td><code>{@link #common_title_bar_common_right_btn_flag_visible com_common_right_btn_flag_visible}</code></td><td> 指定是否右标题按钮外小标提示图标可见 </td></tr>
         <tr><td><code>{@link #common_title_bar_common_right_btn_visible com_common_right_btn_visible}</code></td><td> 指定是否右标题按钮可见 </td></tr>
         <tr><td><code>{@link #common_title_bar_common_right_icon_src com_common_right_icon_src}</code></td><td> 指定右标题按钮图标 </td></tr>
         <tr><td><code>{@link #common_title_bar_common_right_text_visible com_common_right_text_visible}</code></td><td> 指定是否右标题文字可见 </td></tr>
         <tr><td><code>{@link #common_title_bar_common_right_text com_common_right_text}</code></td><td> 指定右标题按钮文本 </td></tr>
         <tr><td><code>{@link #common_title_bar_common_title_name com_common_title_name}</code></td><td> 指定标题文本 </td></tr>
         <tr><td><code>{@link #common_title_bar_common_title_text_size com_common_title_text_size}</code></td><td> 指定标题文本大小 </td></tr>
         </table>
         @see #common_title_bar_common_left_btn_visible
         @see #common_title_bar_common_left_icon_src
         @see #common_title_bar_common_left_text
         @see #common_title_bar_common_left_text_visible
         @see #common_title_bar_common_right_btn_flag_text
         @see #common_title_bar_common_right_btn_flag_visible
         @see #common_title_bar_common_right_btn_visible
         @see #common_title_bar_common_right_icon_src
         @see #common_title_bar_common_right_text_visible
         @see #common_title_bar_common_right_text
         @see #common_title_bar_common_title_name
         @see #common_title_bar_common_title_text_size
         */
        public static final int[] common_title_bar={
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
    };
}
