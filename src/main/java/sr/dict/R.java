package sr.dict;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int reply_entries = 0x7f030000;

    public static final int reply_values = 0x7f030001;
  }

  public static final class color {
    private color() {}

    public static final int black = 0x7f060021;

    public static final int dict1_bg = 0x7f060060;

    public static final int dict2_bg = 0x7f060061;

    public static final int dict3_bg = 0x7f060062;

    public static final int purple_200 = 0x7f060251;

    public static final int purple_500 = 0x7f060252;

    public static final int purple_700 = 0x7f060253;

    public static final int similar_word = 0x7f06025b;

    public static final int teal_200 = 0x7f060262;

    public static final int teal_700 = 0x7f060263;

    public static final int white = 0x7f060269;

    public static final int word_content = 0x7f06026a;

    public static final int word_head = 0x7f06026b;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_clear = 0x7f08007b;

    public static final int ic_email = 0x7f08007d;

    public static final int ic_file = 0x7f08007e;

    public static final int ic_history = 0x7f08007f;

    public static final int ic_info = 0x7f080080;

    public static final int ic_launcher_background = 0x7f080082;

    public static final int ic_launcher_foreground = 0x7f080083;

    public static final int ic_like = 0x7f080084;

    public static final int ic_logo = 0x7f080085;

    public static final int ic_plus = 0x7f08008d;

    public static final int ic_search = 0x7f08008e;

    public static final int ic_settings = 0x7f08008f;

    public static final int ic_share = 0x7f080090;

    public static final int nav_icon = 0x7f0800ad;

    public static final int russia = 0x7f0800bc;

    public static final int serbia = 0x7f0800bd;
  }

  public static final class id {
    private id() {}

    public static final int drawer_layout = 0x7f0900ad;

    public static final int et_search = 0x7f0900bd;

    public static final int img_clear = 0x7f0900e9;

    public static final int img_flag = 0x7f0900ea;

    public static final int img_logo = 0x7f0900eb;

    public static final int img_search = 0x7f0900ec;

    public static final int item_about = 0x7f0900f7;

    public static final int item_feedback = 0x7f0900f8;

    public static final int item_rate = 0x7f0900f9;

    public static final int item_share = 0x7f0900fa;

    public static final int iv_logo = 0x7f0900fc;

    public static final int ll_progress = 0x7f09010a;

    public static final int nav_view = 0x7f090146;

    public static final int rv_search = 0x7f09017e;

    public static final int rv_similar_words = 0x7f09017f;

    public static final int textView2 = 0x7f0901da;

    public static final int tv_translation = 0x7f0901f4;

    public static final int tv_version = 0x7f0901f5;

    public static final int tv_word = 0x7f0901f6;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_about = 0x7f0c001c;

    public static final int activity_main = 0x7f0c001d;

    public static final int activity_word = 0x7f0c001e;

    public static final int item_search = 0x7f0c0031;

    public static final int item_similar_word = 0x7f0c0032;

    public static final int nav_header = 0x7f0c0063;
  }

  public static final class menu {
    private menu() {}

    public static final int nav_menu = 0x7f0d0002;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0e0000;

    public static final int ic_launcher_foreground = 0x7f0e0001;
  }

  public static final class string {
    private string() {}

    public static final int about = 0x7f10001b;

    public static final int about_text = 0x7f10001c;

    public static final int app_name = 0x7f10001e;

    public static final int close = 0x7f100027;

    public static final int experiment_switch_text = 0x7f10003d;

    public static final int experiment_switch_title = 0x7f10003e;

    public static final int feedback = 0x7f100042;

    public static final int feedback_dialog_title = 0x7f100043;

    public static final int feedback_email_subject = 0x7f100044;

    public static final int history = 0x7f100046;

    public static final int loading = 0x7f10004a;

    public static final int nav_header_name = 0x7f100092;

    public static final int open = 0x7f100094;

    public static final int rate = 0x7f10009b;

    public static final int search = 0x7f10009c;

    public static final int search_input_hint = 0x7f10009d;

    public static final int settings = 0x7f10009f;

    public static final int share = 0x7f1000a0;

    public static final int word_meaning = 0x7f1000a5;
  }

  public static final class style {
    private style() {}

    public static final int Theme_SerbDict = 0x7f11027e;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f130000;

    public static final int data_extraction_rules = 0x7f130001;

    public static final int settings = 0x7f130002;
  }
}
