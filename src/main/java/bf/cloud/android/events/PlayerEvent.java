/*
 * Event carrying a PlayerCommand, which getData returns as an Object for receivers to cast back.
 */
package bf.cloud.android.events;

import bf.cloud.android.components.player.PlayerCommand;

public class PlayerEvent implements ICustomEvent{
    
    PlayerCommand mCommand;
    
    public PlayerEvent (PlayerCommand command) {
        this.mCommand = command;
    }
    
    @Override
    public Object getData() {
        return mCommand;
    }
    
}
