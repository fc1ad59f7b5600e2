package com.talvitix.chevrolet.objects;

/**
 * Holds a car id and a boolean for each alert kind; only the speed alert also carries a value, a
 * short stored beside its flag.
 */
public class IturanSetAlert {
    public int CarID;
    public boolean ituranAlertAccident;
    public boolean ituranAlertIgnition;
    public boolean ituranAlertMoving;
    public boolean ituranAlertSpeed;
    public short ituranAlertSpeedVal;
    public boolean ituranAlertDistance;
    public boolean ituranAlertBumps;
    public boolean ituranAlertPass;
    public boolean ituranAlertLane;
    public boolean ituranAlertLaneAggressive;
    public boolean ituranAlertBrake;
    public boolean ituranAlertRound;
}
