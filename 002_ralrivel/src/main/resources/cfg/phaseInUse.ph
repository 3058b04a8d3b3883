# Phases in use: line 1 P phases, line 2 S phases, line 3 amplitude phases (N, E and Z are added to each)
P Pg Pn Pb PmP
S Sg Sn Sb SmS Lg
SM PM LM
