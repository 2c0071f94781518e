/*
 * Brindie's persistent record, kept as JSON at <world>/brindie-mercenary.json. BrindieMercenary
 * reads and rewrites the fields directly and calls save() after every phase change.
 */
package keith.brindiemercenary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * A missing file loads a fresh record: AVAILABLE, no NPC, no employer, no bids.
 */
public final class BrindieState {
    /**
     * One player's standing bid; seq orders equal amounts, lowest first.
     */
    public static final class Bid { public String player = "", name = ""; public int amount; public long seq; }

    public String phase = "AVAILABLE", npc = "", employer = "", employerName = "", lastEmployer = "", fault = "";
    public int diamondsPaid, totalContracts, careerContracts, careerKills;
    public List<Bid> bids = new ArrayList<>();
    public long bidSeq, windowEndsTick, contractStartTick, deathGameTime;
    public double lastX, lastY, lastZ;
    public boolean lastSet;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * An unreadable file is logged and treated as missing, so the server still starts.
     */
    public static BrindieState load(Path path){if(!Files.exists(path))return new BrindieState();try{BrindieState loaded=GSON.fromJson(Files.readString(path),BrindieState.class);return loaded==null?new BrindieState():loaded;}catch(IOException|RuntimeException ex){BrindieMercenary.LOGGER.error("BRINDIE state unreadable at {}; starting fresh",path,ex);return new BrindieState();}}
    /**
     * Writes a temporary file and moves it over the record, so a crash never leaves half a file.
     */
    public void save(Path path){try{Files.createDirectories(path.getParent());Path tmp=path.resolveSibling(path.getFileName()+".tmp");Files.writeString(tmp,GSON.toJson(this));Files.move(tmp,path,StandardCopyOption.REPLACE_EXISTING);}catch(IOException ex){BrindieMercenary.LOGGER.error("BRINDIE state save failed at {}",path,ex);}}
}
