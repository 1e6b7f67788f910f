package com.welravel.google.glass.progressbar;

public final class R {

	public static final class raw {
		public static final int sound_dismiss = 0x7f060000;
		public static final int sound_error = 0x7f060001;
		public static final int sound_success = 0x7f060003;
	}

	public static final class integer {
		public static final int activity_animation_duration_ms = 0x7f0b0000;
		public static final int horizontal_scroll_deferred_load_animation_duration_ms = 0x7f0b0007;
		public static final int horizontal_scroll_deferred_sizing_animation_duration_ms = 0x7f0b0008;
		public static final int infos_error_duration_ms = 0x7f0b0009;
		public static final int infos_success_duration_ms = 0x7f0b000a;
		public static final int sys_storage_threshold_bytes = 0x7f0b000b;
		public static final int sys_storage_threshold_percentage = 0x7f0b000c;
	}

	public static final class id {

        public static final int icon = 0x7f0a0009;

        public static final int indeterminate_slider = 0x7f0a0000;
        public static final int slider_control = 0x7f0a0001;
        
        public static final int ms_dialog = 0x7f0a0008;
        public static final int label = 0x7f0a000a;

        public static final int secondary_label = 0x7f0a000b;
        public static final int slider = 0x7f0a000c;

	}

	public static final class drawable {

        public static final int slider_indeterminate = 0x7f020026;    


        public static final int bar_candy0001 = 0x7f020000;
        public static final int bar_candy0002 = 0x7f020001;
        public static final int bar_candy0003 = 0x7f020002;
        public static final int bar_candy0004 = 0x7f020003;
        public static final int bar_candy0005 = 0x7f020004;
        public static final int bar_candy0006 = 0x7f020005;
        public static final int bar_candy0007 = 0x7f020006;
        public static final int bar_candy0008 = 0x7f020007;
        public static final int bar_candy0009 = 0x7f020008;
        public static final int bar_candy0010 = 0x7f020009;
        public static final int bar_candy0011 = 0x7f02000a;
        public static final int bar_candy0012 = 0x7f02000b;
        public static final int bar_candy0013 = 0x7f02000c;
        public static final int bar_candy0014 = 0x7f02000d;
        public static final int bar_candy0015 = 0x7f02000e;
        public static final int bar_candy0016 = 0x7f02000f;
        public static final int bar_candy0017 = 0x7f020010;
        public static final int bar_candy0018 = 0x7f020011;
        public static final int bar_candy0019 = 0x7f020012;
        public static final int bar_candy0020 = 0x7f020013;
        public static final int bar_candy0021 = 0x7f020014;
        public static final int bar_candy0022 = 0x7f020015;
        public static final int bar_candy0023 = 0x7f020016;
        public static final int bar_candy0024 = 0x7f020017;
        public static final int bar_candy0025 = 0x7f020018;
        public static final int bar_candy0026 = 0x7f020019;
        public static final int bar_candy0027 = 0x7f02001a;
        public static final int bar_candy0028 = 0x7f02001b;
        public static final int bar_candy0029 = 0x7f02001c;
        public static final int bar_candy0030 = 0x7f02001d;

	}

	public static final class anim {

		public static final int hide_contextual = 0x7f040000;
	
		public static final int show_contextual = 0x7f040001;

	}

	public static final class style {
		
		public static final int ContextualDialogTheme = 0x7f0e0001;
		
		public static final int ContextualDialogTheme_NoAnimation = 0x7f0e0002;
		
		public static final int ContextualDialog = 0x7f0e0000;
	
		public static final int OverlayText = 0x7f0e0008;

		
		public static final int LargeOverlayText = 0x7f0e0005;

		public static final int MediumOverlayText = 0x7f0e0006;	

		public static final int SmallOverlayText = 0x7f0e0009;

	}

	public static final class dimen {
		public static final int background_dim_amount = 0x7f090000;	
		
	    public static final int large_text_size = 0x7f090003;

	    public static final int medium_text_size = 0x7f090004;
	
		

	    public static final int slider_bar_height = 0x7f090006;

	   
	    public static final int small_text_size = 0x7f090007;

	    
	}

	public static final class layout {

		public static final int message_dialog = 0x7f030002;
		
		public static final int message_dialog_expanded = 0x7f030003;
		
		public static final int slider = 0x7f030004;

	}
}
