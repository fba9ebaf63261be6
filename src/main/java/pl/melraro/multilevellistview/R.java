package pl.melraro.multilevellistview;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int alwaysExtended = 2130968618;
        public static final int list = 2130968962;
        public static final int nestType = 2130968992;
    }

    public static final class id {
        private id() {
        }

        public static final int multiple = 2131363799;
        public static final int single = 2131363944;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820784;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int MultiLevelListView_alwaysExtended = 0;
        public static final int MultiLevelListView_list = 1;
        public static final int MultiLevelListView_nestType = 2;
        public static final int[] MultiLevelListView = new int[]{
                2130968618,
                2130968962,
                2130968992
        };
    }
}
