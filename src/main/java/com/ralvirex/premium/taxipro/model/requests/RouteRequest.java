/*
 * Holds an ordered list of route points and builds a driving-directions query URL from it: the
 * first point is the origin, the last is the destination and any in between become waypoints.
 * getRequestMethod returns that full URL instead of an operation name. points is private and
 * addToJSON is empty, so toJSON carries only the base entries, and the reply is parsed into a
 * RouteResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.MapPoint;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RouteResponse;

import java.util.ArrayList;
import java.util.List;

public class RouteRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    private List<MapPoint> points = new ArrayList<MapPoint>();

    // ****************************************************************************
    // GETTER & SETTER
    // ****************************************************************************
    public MapPoint getStart()
    {
        return points.size() > 0 ? points.get(0) : null;
    }
    /**
     * Appends on an empty list, otherwise replaces index 0.
     */
    public void setStart(MapPoint start)
    {
        if(points.size() < 1)
        {
            points.add(start);
        }
        else
        {
            points.set(0, start);
        }
    }
    public MapPoint getEnd()
    {
        return points.size() > 0 ? points.get(points.size() - 1) : null;
    }
    /**
     * Appends when there are fewer than two points, otherwise overwrites the last one. Call order
     * matters: setEnd on an empty list puts the point at index 0, where a later setStart
     * overwrites it, while setStart then setEnd gives two points.
     */
    public void setEnd(MapPoint end)
    {
        if(points.size() < 2)
        {
            points.add(end);
        }
        else
        {
            points.set(points.size() - 1, end);
        }
    }
    /**
     * Appends after the current end, so the new point becomes the end and the old end becomes a
     * waypoint: setStart(A), addPoint(B), addPoint(C) gives origin A, waypoint B and destination
     * C.
     */
    public void addPoint(MapPoint point)
    {
        points.add(point);
    }

    // ****************************************************************************
    // ABSTRACT METHODS
    // ****************************************************************************
    @Override
    protected void addToJSON(StringBuilder builder)
    {
    }

    @Override
    public BaseResponse createResponse()
    {
        return new RouteResponse();
    }

    @Override
    public String getRequestMethod()
    {
        StringBuilder request = new StringBuilder();
        // Needs at least one point or get(0) throws; with a single point the origin and
        // destination are the same.
        MapPoint start = points.get(0);
        MapPoint end = points.get(points.size() - 1);
        request.append("http://maps.googleapis.com/maps/api/directions/json?origin=");
        request.append(start.getLatitude());
        request.append(",");
        request.append(start.getLongitude());
        request.append("&destination=");
        request.append(end.getLatitude());
        request.append(",");
        request.append(end.getLongitude());
        // Only indexes 1 to size-2 become waypoints, and sep switches to | after the first one, so
        // four points give &waypoints=p1|p2 with each point written as latitude,longitude.
        if(points.size() > 2)
        {
            String sep = "&waypoints=";
            for (int i = 1; i < points.size() - 1; i++)
            {
                MapPoint p = points.get(i);
                request.append(sep);
                sep = "|";
                request.append(p.getLatitude());
                request.append(",");
                request.append(p.getLongitude());
            }
        }
        request.append("&sensor=false&mode=driving&alternatives=true");
        return request.toString();
    }
}
