package app.device;

import java.util.ArrayList;

/**
 * Equality and hash rest only on id.
 */
public final class PageState {
       
	public int id;
	
        public int position;
        
        public ArrayList items;
        
        public int status;
        
        public Object adapter;

        public final boolean isFinished() {
            // Status 2 counts as finished.
            return this.status == 2;
        }

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && PageState.class == obj.getClass()) {
                return this.id == ((PageState)obj).id;
            }
            return false;
        }

        public final int hashCode() {
            return this.id;
        }
    }
