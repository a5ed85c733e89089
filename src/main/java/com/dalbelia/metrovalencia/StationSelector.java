package com.dalbelia.metrovalencia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.Line;
import com.dalbelia.metrovalencia.card.Station2;
import com.dalbelia.metrovalencia.card.StationRepository;
import com.dalbelia.metrovalencia.card.TimeParser;
import com.dalbelia.metrovalencia.card.TransitException;

/**
 * Shows the chosen station of a trip form, with its line icons. An unknown id keeps the previous
 * station and shows the error as a toast.
 */
public class StationSelector extends TextView {
    private Station2 selectedStation;

    public StationSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStation(int stationId) {
        try {
            new StationRepository(getContext());
            selectedStation = StationRepository.getStationById(stationId);
        } catch (TransitException e) {
            TimeParser.showToast(getContext(), e.getMessage());
            return;
        }
        setText(selectedStation.normalizedName);
        setCompoundDrawablesWithIntrinsicBounds(null, null, Line.buildLineIcons(getContext(), selectedStation.lines), null);
    }

    public Station2 getSelectedStation() {
        return selectedStation;
    }
}
